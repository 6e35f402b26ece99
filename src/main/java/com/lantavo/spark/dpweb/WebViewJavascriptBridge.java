package com.lantavo.spark.dpweb;

/**
 * Sends data to the page, optionally to a named handler, with an optional response callback.
 */
public interface WebViewJavascriptBridge {

	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);

	public void send(String handlerName, String data,
			CallBackFunction responseCallback);
}
