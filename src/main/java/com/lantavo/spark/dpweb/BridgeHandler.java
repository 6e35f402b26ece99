/*
 * Handles one named message from the page and replies through the callback.
 */
package com.lantavo.spark.dpweb;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
