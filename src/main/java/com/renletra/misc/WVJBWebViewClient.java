/*
 * Implements the native side of a JavaScript bridge over a WebView. Outgoing messages built by
 * sendData become JSON, are escaped and passed to the page's
 * WebViewJavascriptBridge._handleMessageFromObjC; until the first onPageFinished they are held in
 * startupMessages. The page signals queued messages by loading a wvjbscheme URL that contains
 * __WVJB_QUEUE_MESSAGE__. The client then calls _fetchQueue and processes the JSON array it
 * returns: responses go to stored callbacks by responseId, and requests go to named or default
 * handlers. Named handlers live in SdkManager's map, which every client shares.
 */
package com.renletra.misc;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.resources.core.SdkManager;

public class WVJBWebViewClient extends WebViewClient {

	public interface JavascriptCallback {
		void onReceiveValue(String value);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback responseCallback);
	}

	public interface WVJBResponseCallback {
		void callback(Object responseData);
	}

	/**
	 * Used only below KitKat: the page returns a script's result by calling onResultForScript with
	 * an id, and the callback is removed so it fires once.
	 */
	public class MyJavascriptInterface {
		CallbackMap<String, JavascriptCallback> map;
		public MyJavascriptInterface() {
			map = new CallbackMap<String, JavascriptCallback>();
		}
		
		public void addCallback(String id, JavascriptCallback cb) {
			map.put(id, cb);
		}
		
		@JavascriptInterface
		public void onResultForScript(String id, String value) {
			JavascriptCallback cb = map.remove(id);
			if(cb != null) {
				cb.onReceiveValue(value);
			}
		}
	}

	private WVJBHandler defaultHandler;
	private CallbackMap<String, WVJBHandler> messageHandlers;
	private ArrayList<WVJBMessage> startupMessages = null;
	private CallbackMap<String, WVJBResponseCallback> responseCallbacks;
	/**
	 * Shared by the pre-KitKat script ids and the objc_cb_ callback ids, so both count up from the
	 * same value.
	 */
	private long uniqueId = 0;
	private MyJavascriptInterface javascriptInterface = new MyJavascriptInterface();

	protected WebView webView;

	public WVJBWebViewClient(WebView webView) {
		this(webView, null);
	}

	/**
	 * JavaScript is enabled and the interface is exposed as window.WVJBInterface here, before any
	 * page loads.
	 */
	public WVJBWebViewClient(WebView webView, WVJBHandler handler) {
		this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(javascriptInterface, "WVJBInterface");
		responseCallbacks = new CallbackMap<String, WVJBResponseCallback>();
		this.messageHandlers = SdkManager.getInstance().getMessageHandlers();
        startupMessages = new ArrayList<WVJBMessage>();
        this.defaultHandler = handler;
	}

	public void callHandler(String handlerName) {
		this.callHandler(handlerName, null, null);
	}

	public void callHandler(String handlerName, Object data) {
		this.callHandler(handlerName, data, null);
	}

	public void callHandler(String handlerName, Object data,
			WVJBResponseCallback responseCallback) {
		this.sendData(data, responseCallback, handlerName);
	}

	public void executeJavascript(String javascript) {
		this.executeJavascript(javascript, null);
	}

	public void executeJavascript(final String javascript,
			final JavascriptCallback callback) {
		if (!SdkConfig.enabled) {
			return;
		}

		// evaluateJavascript hands back its result JSON-encoded, so a string result arrives
		// wrapped in quotes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(javascript,
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							if (callback != null) {
								// unwrap a JSON string result
								if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
									try {
										// For example, a queue returned as the string "[{...}]"
										// comes back quoted and is unwrapped to [{...}] before
										// processQueueMessage parses it.
										value = (String) new JSONTokener(value).nextValue();
									} catch (JSONException e) {
										// not a JSON string: handed on as it came
									}
								}
								callback.onReceiveValue(value);
								Logger2.i("WVJB", "WVJBWebViewClient(onReceiveValue): callback " + value);
							}
						}
					});
		} else if (callback != null) {
			// Below KitKat, the script becomes an argument so its value comes back through the
			// interface under this id.
			uniqueId += 1;
			final long callbackId = uniqueId;
			javascriptInterface.addCallback("" + callbackId, callback);
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						// For id 3 and script X, this loads
						// javascript:window.WVJBInterface.onResultForScript(3,X).
						webView.loadUrl("javascript:window.WVJBInterface.onResultForScript("
								+ callbackId
								+ ","
								+ javascript
								+ ")");
					} catch (Throwable t) {
						
					}
				}
			});
		} else {
			// Without a callback, the script's value is discarded.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + javascript);
				}
			});
		}

	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		// A null or empty name or a null handler is ignored without notice.
		if (handlerName != null && !(handlerName.length() == 0) && handler != null) {
			this.messageHandlers.put(handlerName, handler);
		}
	}

	public void send(Object data) {
		this.send(data, null);
	}

	public void send(Object data, WVJBResponseCallback responseCallback) {
		this.sendData(data, responseCallback, null);
	}

	/**
	 * The order matters: the bridge script is injected first, then held startup messages and the
	 * app's pending messages are dispatched into it. This runs on every page finish, and the
	 * script is injected each time.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			InputStream is = webView.getContext().getAssets()
					.open("showlargeimg_resource_cannotdelete/WebViewJavascriptBridge.js.txt");
			
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The asset bytes are decoded with the platform default charset.
			String js = new String(buffer);
			this.executeJavascript(js);
			Logger2.i("WVJB", "WVJBWebViewClient(onPageFinished)");
		} catch (IOException e1) {
			e1.printStackTrace();
			Logger2.e("WVJB", "WVJBWebViewClient(onPageFinished): ERROR " + e1.getMessage());
		}

		if (startupMessages != null) {
			Logger2.i("WVJB", "WVJBWebViewClient(onPageFinished): dispatch msg " + startupMessages.size() + ", " + startupMessages);
			for (int i = 0; i < startupMessages.size(); i++) {
				WVJBMessage sm = startupMessages.get(i);
				dispatchMessage(sm);
			}
			// From here on, queueMessage dispatches at once instead of holding messages.
			startupMessages = null;
		}

		for (WVJBMessage pm : SdkManager.getInstance().getPendingMessages()) {
			Logger2.i("WVJB", "WVJBWebViewClient(onPageFinished): dispatch from main app " + pm.data);
			dispatchMessage(pm);
		}
		// Cleared after the loop, so each pending message is dispatched by one page finish only.
		SdkManager.getInstance().getPendingMessages().clear();

		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger2.i("WVJB", "WVJBWebViewClient(onReceivedError): " + failingUrl);
		// A failing bridge URL that carries the marker also triggers a flush. indexOf > 0 requires
		// the marker to come after the start of the URL.
		if (failingUrl.startsWith("wvjbscheme")) {
			if (failingUrl.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
				this.flushMessageQueue();
			}
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger2.i("WVJB", "WVJBWebViewClient(shouldOverrideUrlLoading): " + url);
        // Both branches return false, so the WebView goes on loading; the flush is the only
        // effect.
        if (url.startsWith("wvjbscheme")) {
            if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
            	Logger2.i("WVJB", "flushMessageQueue");
                this.flushMessageQueue();
            }
            return false;
        } else {
            return false;
        }
    }

	/**
	 * The API 24 overload does the same, taking the URL from the request.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		Logger2.i("WVJB", "N WVJBWebViewClient(shouldOverrideUrlLoading) WebView url  "+view.getUrl());
		Logger2.i("WVJB", "N WVJBWebViewClient(shouldOverrideUrlLoading): " + url);
		if (url.startsWith("wvjbscheme")) {
			if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
				Logger2.i("WVJB", "N flushMessageQueue");
				this.flushMessageQueue();
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Keys that are missing stay null. A JSON error stops the copying and returns the fields read
	 * so far.
	 */
	private WVJBMessage jsonToMessage(JSONObject json) {
		WVJBMessage message = new WVJBMessage();
		try {
			if (json.has("callbackId")) {
				message.callbackId = json.getString("callbackId");
			}
			if (json.has("data")) {
				message.data = json.get("data");
			}
			if (json.has("handlerName")) {
				message.handlerName = json.getString("handlerName");
			}
			if (json.has("responseId")) {
				message.responseId = json.getString("responseId");
			}
			if (json.has("responseData")) {
				message.responseData = json.get("responseData");
			}
		} catch (JSONException e) {
			
		}
		return message;
	}

	private JSONObject messageToJSON(WVJBMessage message) {
		JSONObject json = new JSONObject();
		try {
			if (message.callbackId != null) {
				json.put("callbackId", message.callbackId);
			}
			if (message.data != null) {
				Logger2.i("WVJB", "WVJBWebViewClient(message2JSONObject): put data " + message.data);
				json.put("data", message.data);
			}
			if (message.handlerName != null) {
				json.put("handlerName", message.handlerName);
			}
			if (message.responseId != null) {
				json.put("responseId", message.responseId);
			}
			if (message.responseData != null) {
				json.put("responseData", message.responseData);
			}
		} catch (JSONException e1) {
			
		}
		return json;
	}

	/**
	 * An empty or null queue result is ignored.
	 */
	private void flushMessageQueue() {
		if (!SdkConfig.enabled) {
			return;
		}

		this.executeJavascript(
				"WebViewJavascriptBridge._fetchQueue()",
				new JavascriptCallback() {
					@Override
					public void onReceiveValue(String value) {
						if (value == null || value.length() == 0) {
							return;
						}
						processQueueMessage(value);
					}
				});
	}

	private void processQueueMessage(String queueMessage) {
		if (!SdkConfig.enabled) {
			return;
		}

		try {
			// Invalid JSON drops the whole batch with a log; entries that are not objects are
			// skipped one by one.
			JSONArray messages = new JSONArray(queueMessage);
			JSONObject json;
			WVJBMessage m;
			for (int i = 0; i < messages.length(); i += 1) {
				json = messages.optJSONObject(i);
				if (json == null) {
					Logger2.e("WVJB", "WVJBWebViewClient(processQueueMessage): not a message " + messages.opt(i));
					continue;
				}
				m = jsonToMessage(json);
				// A responseId answers an earlier sendData call. The callback is removed, so a
				// repeated responseId is ignored.
				if (m.responseId != null) {
					WVJBResponseCallback callback = responseCallbacks
							.remove(m.responseId);

					if (callback != null) {
						callback.callback(m.responseData);
					}
				} else {
					WVJBResponseCallback responseCallback = null;

					if (m.callbackId != null) {
						final String callbackId = m.callbackId;
						// The reply carries responseId equal to the page's callbackId and goes
						// through queueMessage, so before the first page finish it is held.
						responseCallback = new WVJBResponseCallback() {
							@Override
							public void callback(Object responseData) {
								WVJBMessage msg = new WVJBMessage();
								msg.responseId = callbackId;
								msg.responseData = responseData;
								queueMessage(msg);
							}

						};
					}
					// A name with no registered handler gives null: the message is logged, and the
					// page's callback is never answered.
					WVJBHandler handler = null;
					if (m.handlerName != null) {
						handler = this.messageHandlers.get(m.handlerName);
					} else {
						handler = this.defaultHandler;
					}
					if (handler != null) {
						handler.request(m.data, responseCallback);
						Logger2.i("WVJB", "WVJBWebViewClient(processQueueMessage): handler request " + m.handlerName);
					} else {
						Logger2.e("WVJB", "WVJBWebViewClient(processQueueMessage): handler is NULL " + m.handlerName);
					}
				}
			}
		} catch (JSONException e) {
			Logger2.e("WVJB", "WVJBWebViewClient(processQueueMessage): ERROR " + e.getMessage());
		}
	}

	private void queueMessage(WVJBMessage message) {
		Logger2.d("WVJB", "WVJBWebViewClient(queueMessage)");
		if (this.startupMessages != null) {
			this.startupMessages.add(message);
			Logger2.d("WVJB", "WVJBWebViewClient(queueMessage): " + this.startupMessages + ", " + this.startupMessages);
		} else {
			this.dispatchMessage(message);
		}
	}

	private void dispatchMessage(WVJBMessage message) {
		// Escaping turns the JSON into text that can sit inside the single-quoted script argument
		// below.
		String messageJSON = this.messageToJSON(message).toString();

		// escape for embedding in a single-quoted JavaScript string
		messageJSON = messageJSON.replaceAll("\\\\", "\\\\\\\\");
		// Backslashes are doubled first so that those added by later steps are not doubled again.
		// For example, {"a":"x'y"} becomes {\"a\":\"x\'y\"}.
		messageJSON = messageJSON.replaceAll("\"", "\\\\\"");
		messageJSON = messageJSON.replaceAll("'", "\\\\'");
		messageJSON = messageJSON.replaceAll("\n", "\\\\\n");
		messageJSON = messageJSON.replaceAll("\r", "\\\\\r");
		messageJSON = messageJSON.replaceAll("\f", "\\\\\f");

		Logger2.i("WVJB", "WVJBWebViewClient(dispatchMessage)");
		this.executeJavascript("WebViewJavascriptBridge._handleMessageFromObjC('" + messageJSON + "');");
	}

	/**
	 * Nothing is sent when data is null and the handler name is empty.
	 */
	private void sendData(Object data, WVJBResponseCallback responseCallback,
			String handlerName) {
		Logger2.d("WVJB", "WVJBWebViewClient(sendData): " + handlerName);
		if (data == null && (handlerName == null || handlerName.length() == 0)) {
			return;
		}

		WVJBMessage message = new WVJBMessage();
		if (data != null) {
			message.data = data;
		}
		if (responseCallback != null) {
			// Pre-increment, so with uniqueId at 0 the first id is objc_cb_1.
			String callbackId = "objc_cb_" + (++uniqueId);
			this.responseCallbacks.put(callbackId, responseCallback);
			message.callbackId = callbackId;
		}
		if (handlerName != null) {
			message.handlerName = handlerName;
		}
		this.queueMessage(message);
	}
}
