package com.lantavo.spark.dpweb;

/**
 * Answers every message with a fixed reply and ignores its data. With a null callback it does
 * nothing.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public final void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}

}
