/*
 * Connects Unity to the Alipay SDK. A caller creates the wrapper with an Android activity through
 * GetInstance, registers a Callback with setListener, and then calls initiatePay with an order
 * string it already has, or initiatePayTest, which builds and signs the order from a config map.
 * Each payment runs PayTask.payV2 on a new thread and posts the result map to mHandler. The
 * handler maps the resultStatus to an ErrorCode value and reports it through mCallback. CallUnity
 * mirrors progress text into Unity.
 */
package com.zallarix.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class Activity
{
    /**
     * Every GetInstance call replaces this, and Release sets it back to null.
     */
    public static Activity Instance = null;

	/**
	 * Tags the Message that a pay thread posts, so that handleMessage knows the obj is a payV2
	 * result map.
	 */
	private final static int SDK_PAY_FLAG = 1;
	private final static int SDK_AUTH_FLAG = 2;

	/**
	 * Must be set through setListener before paying, because the handler calls it without a null
	 * check.
	 */
	Callback mCallback = null;
	/**
	 * initiatePay sends this as soon as the thread starts, so a listener first gets 10000 and
	 * later one final payment status.
	 */
	public static final int OPEN_SUCCEED = 10000;
	public Activity(android.app.Activity context)
	{
		this.mContext = context;
	}
	public static Activity GetInstance(android.app.Activity context)
	{
		Instance = new Activity(context);
		return Instance;
	}
	public void CallUnity(String msg)
	{
		// Sends to the AndroidCallLog method of the Unity object named Iap_Test, with "Java log: "
		// put in front.
		UnityPlayer.UnitySendMessage("Iap_Test","AndroidCallLog","Java log: "+msg);
	}
	public void Release()
	{
		Instance = null;
	}
	/***
	 * 	依赖后端配置资源
	 * @param configData
	 *  <string, string>
	 *  		Partner
	 *      	RsaPrivate
	 *      	TradeInfo
	 *          ProductName
	 *          ProductDesc
	 *          Seller
	 */
	public void initiatePayTest(Hashtable<String, String> configData){
		String partner = configData.get("Partner");
		String RsaPrivate = configData.get("RsaPrivate");
		String TradeInfo = configData.get("TradeInfo");
		String ProductName = configData.get("ProductName");
		String ProductDesc = configData.get("ProductDesc");
		String Seller = configData.get("Seller");

		// If any of the six keys is missing or empty, the method stops before decoding and reports
		// Error_ParamIsEmpty (1).
		if(strIsNullOrEmpty(partner)
				|| strIsNullOrEmpty( RsaPrivate)
				|| strIsNullOrEmpty( TradeInfo)
				|| strIsNullOrEmpty( ProductName)
				|| strIsNullOrEmpty( ProductDesc)
				|| strIsNullOrEmpty( Seller)){
			mCallback.payResult(ErrorCode.Error_ParamIsEmpty, "Error:has param is Empty");
			return;
		}

		// The decoded bytes are appended as they are, with no separator added, so they must start
		// with their own "&".
		byte[] data = Base64.decode(TradeInfo);

		// Fields go in as key="value" pairs joined by "&". This exact string is what gets signed,
		// so it must not change between signing and sending.
		String orderInfo = "partner=" + "\"" + partner + "\"";
		orderInfo += "&seller_id=" + "\"" + Seller + "\"";
		orderInfo += "&subject=" + "\"" + ProductName + "\"";
		orderInfo += "&body=" + "\"" + ProductDesc + "\"";
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=" + "\"1\"";
		orderInfo += "&_input_charset=" + "\"utf-8\"";
		// new String uses the platform default charset.
		orderInfo +=  data != null ? (new String(data)) : "shit";

		Log.i("orderParam",orderInfo);
		CallUnity("orderParam="+orderInfo);

		String sign = SignUtils.sign(orderInfo, RsaPrivate,false);
		CallUnity("oriSign="+sign);
		try {
			// URL-encoding stops the signature from breaking the "&"-separated form. If UTF-8 were
			// unsupported, sign would become empty.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sign = "";
		}
		// sign and sign_type are added after signing, so they are not part of the signed content.
		final String signedOrderInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&sign_type=" + "\"" + "RSA" + "\"";

		CallUnity("final orderInfo="+signedOrderInfo);


		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				PayTask alipay = new PayTask(Activity.this.mContext);
				Map<String, String> result = alipay.payV2(signedOrderInfo, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// mHandler was made with the no-argument Handler constructor, so it runs on the
				// Looper of the thread that built this object, and that thread needs one.
				mHandler.sendMessage(msg);
			}
		};


		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Whitespace-only text counts as present.
	 */
	public boolean strIsNullOrEmpty(String v){
		return v == null|| v.isEmpty();
	}

	private android.app.Activity mContext = null;

	/*
	 * 调用ALIPAY SDK 支付
	 */
	public void initiatePay(final String orderInfo) 
	{
		
		// With no listener, the call only logs and returns, and no payment starts.
		if(mCallback == null)
		{
			Log.i("error","Must SetCallback first!");
			CallUnity("SetListener before InitiatePay");
    		return;
		}
	    

	    Runnable payRunnable = new Runnable() 
	    {
			
			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口
				Map<String, String> result = alipay.payV2(orderInfo, true);
				
				CallUnity("result="+result.toString());
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	    // Runs straight after start(), not after payment.
	    mCallback.payResult(OPEN_SUCCEED, "intent AliPayActivity");
	}

	/*
	* 设置支付结果回调函数
	*/
	public void setListener(Callback callback) 
	{
		// A null callback is accepted and clears the listener.
		CallUnity(String.format("setlinstener callback=%s",callback));
	    mCallback = callback;
	}

	/*
	* 接收sdk提供的回调函数
	*/
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			// Only SDK_PAY_FLAG messages are handled, and all others are ignored.
			switch (msg.what) 
			{
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// The status is compared as text. For example, "6001" becomes Error_Cancel (6001),
				// and an unlisted value such as "7000" becomes Error_Unknown (2).
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) 
				{
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

					mCallback.payResult(ErrorCode.Succeed,"Pay Success! ");
                }
				else if (TextUtils.equals(resultStatus, "8000"))
                {
					// 该支付结果为8000，则代表支付结果或等待，需要依赖服务端的异步通知。
					mCallback.payResult(ErrorCode.Error_InProgress, resultInfo);
				}
				else if(TextUtils.equals(resultStatus, "6001"))
				{
					// 6001：用户取消
					mCallback.payResult(ErrorCode.Error_Cancel, resultInfo);
				}
				else if(TextUtils.equals(resultStatus, "6001"))
				{
					// 6001：用户取消
					mCallback.payResult(ErrorCode.Error_Cancel, resultInfo);
				}
				else if(TextUtils.equals(resultStatus, "4000"))
				{
					// 4000：支付失败
					mCallback.payResult(ErrorCode.Error_PayFailed, resultInfo);
				}
				else if(TextUtils.equals(resultStatus, "5000"))
				{
					// 5000：重复请求
					mCallback.payResult(ErrorCode.Error_RepeatReq, resultInfo);
				}
				else if(TextUtils.equals(resultStatus, "6002"))
				{
					// 6002：网络连接出错
					mCallback.payResult(ErrorCode.Error_ConnectFailed, resultInfo);
				}
				else 
				{
					// 其他值按未知错误返回
					mCallback.payResult(ErrorCode.Error_Unknown, resultInfo);

				}
				break;

			default:
				break;
			}
		};
	};

}
