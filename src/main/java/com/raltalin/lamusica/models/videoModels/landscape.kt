/*
 * Carries a size count and four strings, and makes them Parcelable so Android can pass them
 * between components. writeToParcel flattens the fields in declaration order, and CREATOR reads
 * them back in that same order, so the two must change together.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

/**
 * Only size can be omitted, defaulting to 0.
 */
data class landscape(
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
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<landscape> {
        override fun createFromParcel(parcel: Parcel): landscape {
            return landscape(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<landscape?> {
            return arrayOfNulls(size)
        }
    }
}
