/*
 * Mirrors landscape field for field: a size count and four strings. writeToParcel writes them to a
 * Parcel in declaration order, and CREATOR rebuilds an instance by reading them back in that
 * order, with the int first.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

data class portrait(
    var size: Int = 0,
    var name: String,
    var lastModified: String,
    var ingestLocation: String,
    var m3u8: String
    ) : Parcelable {
    /**
     * Read back in this order; the !! reads throw if a string is null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(size)
        parcel.writeString(name)
        parcel.writeString(lastModified)
        parcel.writeString(ingestLocation)
        parcel.writeString(m3u8)
    }

    override fun describeContents(): Int {
        // Zero means no special contents, such as file descriptors, are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<portrait> {
        override fun createFromParcel(parcel: Parcel): portrait {
            // Reads are positional, so this argument list must match the write order above.
            return portrait(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<portrait?> {
            return arrayOfNulls(size)
        }
    }
}
