/*
 * Carries an app module name and optional Params through a Parcel, rebuilding the object by
 * reading fields in the order writeToParcel writes them.
 */
package com.lantavo.spark.dpweb.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * @desc:回退指定页面实体类
 */
data class BackToHistoryPageEntity(val appModule: String? = "", val params: Params? = null) :
    Parcelable {
    /**
     * The reads must keep the order appModule then params. Params' class loader lets the nested
     * Parcelable be rebuilt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(Params::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appModule)
        parcel.writeParcelable(params, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Android the static field it looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<BackToHistoryPageEntity> {
        override fun createFromParcel(parcel: Parcel): BackToHistoryPageEntity {
            return BackToHistoryPageEntity(parcel)
        }

        override fun newArray(size: Int): Array<BackToHistoryPageEntity?> {
            return arrayOfNulls(size)
        }
    }

}
