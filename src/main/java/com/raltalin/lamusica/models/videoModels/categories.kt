/*
 * Wraps a single primary string and writes it to a Parcel as one string, read back by CREATOR.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

data class categories(
    val primary: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primary)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<categories> {
        override fun createFromParcel(parcel: Parcel): categories {
            // The !! throws a NullPointerException when the stored string is null, so primary is
            // never null after unparceling.
            return categories(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<categories?> {
            return arrayOfNulls(size)
        }
    }
}
