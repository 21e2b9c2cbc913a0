/*
 * Takes one status code and message for each payment event.
 */
package com.zallarix.alipay;

public interface Callback 
{
	public void payResult(int code, String msg);//结果回调
}
