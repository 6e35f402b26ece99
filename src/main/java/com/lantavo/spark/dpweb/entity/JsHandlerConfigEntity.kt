/*
 * Carries a set of page display options, mostly as nullable strings plus a nested
 * BackToHistoryPageEntity, and lets them pass through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two lists must change together.
 */
package com.lantavo.spark.dpweb.entity

import android.os.Parcel
import android.os.Parcelable

data class JsHandlerConfigEntity(
    var hideHead: String? = null,
    var showBackIcon: String? = null,
    var showCloseIcon: String? = null,
    var closePrevPage: String? = null,
    var extendToStatusBar: String? = null,
    var disableBackGesture: String? = null,
    var showCloseMiniAppIcon: String? = null,
    var backToHistoryPage: BackToHistoryPageEntity? = null,
    var headerTextColor: String? = null,
    var headerBgColor: String? = null,
    var statusBarTextColor: String? = null,
    var statusBarBgColor: String? = null,
    var bottomNavBarTextColor: String? = null,
    var bottomNavBarBgColor: String? = null,
    var disableHistoryBack: String? = "0",
) : Parcelable {
    /**
     * Values are read by position, so a null written for disableHistoryBack comes back as null and
     * not as the "0" default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(BackToHistoryPageEntity::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hideHead)
        parcel.writeString(showBackIcon)
        parcel.writeString(showCloseIcon)
        parcel.writeString(closePrevPage)
        parcel.writeString(extendToStatusBar)
        parcel.writeString(disableBackGesture)
        parcel.writeString(showCloseMiniAppIcon)
        // The nested entity is written with the same flags and read back using its own class
        // loader.
        parcel.writeParcelable(backToHistoryPage, flags)
        parcel.writeString(headerTextColor)
        parcel.writeString(headerBgColor)
        parcel.writeString(statusBarTextColor)
        parcel.writeString(statusBarBgColor)
        parcel.writeString(bottomNavBarTextColor)
        parcel.writeString(bottomNavBarBgColor)
        parcel.writeString(disableHistoryBack)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances, and naming the companion
     * CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<JsHandlerConfigEntity> {
        override fun createFromParcel(parcel: Parcel): JsHandlerConfigEntity {
            return JsHandlerConfigEntity(parcel)
        }

        override fun newArray(size: Int): Array<JsHandlerConfigEntity?> {
            return arrayOfNulls(size)
        }
    }


}
