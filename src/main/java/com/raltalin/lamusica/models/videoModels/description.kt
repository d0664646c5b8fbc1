/*
 * Holds the strings en and es and writes them to a Parcel in that order, with CREATOR reading them
 * back the same way.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

data class description(
    val en: String,
    val es: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(es)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<description> {
        override fun createFromParcel(parcel: Parcel): description {
            // Swapping these reads would put en's text into es; !! turns a stored null into a
            // thrown exception.
            return description(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<description?> {
            return arrayOfNulls(size)
        }
    }
}
