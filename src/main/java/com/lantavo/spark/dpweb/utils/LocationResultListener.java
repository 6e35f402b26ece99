/*
 * Receives a LocationResult with country, city and address text, or an error message.
 */
package com.lantavo.spark.dpweb.utils;

import com.google.android.gms.location.LocationResult;

public interface LocationResultListener {
    void onFindLocation(LocationResult locationResult, String country, String city, String address);

    void onError(String error);
}
