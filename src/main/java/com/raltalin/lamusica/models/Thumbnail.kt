/*
 * Holds a thumbnail's hdpi and xhdpi image URLs and makes them a Parcelable, so the pair can be
 * written to a Parcel and read back field by field in the same order.
 */
package com.raltalin.lamusica.models

import android.os.Parcel
import android.os.Parcelable

data class Thumbnail(
    var hdpiImageURL: String,
    var xhdpiImageURL: String
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * hdpi goes before xhdpi, the order createFromParcel reads them in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hdpiImageURL)
        parcel.writeString(xhdpiImageURL)
    }

    companion object CREATOR : Parcelable.Creator<Thumbnail> {
        override fun createFromParcel(parcel: Parcel): Thumbnail {
            // The !! throws if either string was written as null, since both properties are
            // non-null.
            return Thumbnail(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Thumbnail?> {
            return arrayOfNulls(size)
        }
    }
}
