/*
 * Bundles a portrait and a landscape value into one Parcelable. Each nested object writes itself
 * into the shared parcel, portrait first. createFromParcel reads them back in that same order,
 * because a parcel carries no field names.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

data class file(
    var portrait: portrait,
    var landscape: landscape
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<file> {
        override fun createFromParcel(parcel: Parcel): file {
            return file(
                portrait.createFromParcel(parcel),
                landscape.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<file?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        portrait.writeToParcel(parcel, 0)
        landscape.writeToParcel(parcel, 0)
    }
}
