/*
 * Bundles a URL and refresh data as page-opening parameters and makes them Parcelable so they can
 * be passed between Android components.
 */
package com.lantavo.spark.dpweb.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *    desc   : dpWeb跳转参数
 */
data class Params(
    val url: String? = "", val refreshData: String? = ""
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them, so swapping either side would mix up
     * url and refreshData; readString may give null, so the "" defaults do not hold here.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(refreshData)
    }

    /**
     * The companion must be named CREATOR for the Parcelable framework to find it.
     */
    companion object CREATOR : Parcelable.Creator<Params> {
        override fun createFromParcel(parcel: Parcel): Params {
            return Params(parcel)
        }

        override fun newArray(size: Int): Array<Params?> {
            return arrayOfNulls(size)
        }
    }

}
