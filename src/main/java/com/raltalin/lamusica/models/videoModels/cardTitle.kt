/*
 * Holds the strings en and es and writes them to a Parcel as two strings, en first and es second.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

data class cardTitle(
    val en: String,
    val es: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(es)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<cardTitle> {
        override fun createFromParcel(parcel: Parcel): cardTitle {
            // Must read in the en-then-es order of writeToParcel, and !! makes a null in either
            // slot throw rather than yield an object.
            return cardTitle(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<cardTitle?> {
            return arrayOfNulls(size)
        }
    }
}
