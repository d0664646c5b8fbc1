/*
 * Groups a first-frame URL with several nested image descriptions and flattens them into one
 * parcel. writeToParcel writes the string and then each nested object in sequence.
 * createFromParcel rebuilds each one by calling that type's own reader in the same sequence, so
 * reordering either side shifts and corrupts every later field.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

import com.raltalin.lamusica.models.Landing
import com.raltalin.lamusica.models.Thumbnail

data class images(
    var firstFrame: String,
    var featured: featured,
    var thumbnail: Thumbnail,
    var landing: Landing,
    var row: row,
    var card: card
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<images> {
        override fun createFromParcel(parcel: Parcel): images {
            return images(
                parcel.readString()!!,
                featured.createFromParcel(parcel),
                Thumbnail.createFromParcel(parcel),
                Landing.CREATOR.createFromParcel(parcel),
                row.createFromParcel(parcel),
                card.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<images?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstFrame)
        featured.writeToParcel(parcel, 0)
        thumbnail.writeToParcel(parcel, 0)
        landing.writeToParcel(parcel, 0)
        row.writeToParcel(parcel, 0)
        card.writeToParcel(parcel, 0)
    }
}
