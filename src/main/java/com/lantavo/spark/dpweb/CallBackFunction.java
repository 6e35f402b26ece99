/*
 * Receives the response data for one bridge call, which may be null.
 */
package com.lantavo.spark.dpweb;

public interface CallBackFunction {
    void onCallBack(String data);
}
