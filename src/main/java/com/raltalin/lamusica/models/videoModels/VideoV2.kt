/*
 * Holds one video entry and carries it across an Android Parcel. writeToParcel writes each field
 * in declaration order and hands the nested values to their own writeToParcel.
 * CREATOR.createFromParcel reads the same sequence back and rebuilds the nested values through
 * each type's CREATOR, so the two methods must change together.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable
import com.raltalin.lamusica.models._id

data class VideoV2(
    var _id: _id,
    var slug: String,
    var lastUpdated: String,
    var videoCardUrl: String?,
    var cardTitle: cardTitle,
    var categories: categories,
    var description: description,
    var file: file,
    var images: images,
    var isSponsored: Boolean,
    var spotXPrerollVideoAdUnitId: String?,
    var dfpPrerollVideoAdUnitId: String?,
    var order: Int? = 0
) : Parcelable {
    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        _id.writeToParcel(parcel, 0)
        parcel.writeString(slug)
        parcel.writeString(lastUpdated)
        parcel.writeString(videoCardUrl)
        cardTitle.writeToParcel(parcel, 0)
        categories.writeToParcel(parcel, 0)
        description.writeToParcel(parcel, 0)
        file.writeToParcel(parcel, 0)
        images.writeToParcel(parcel, 0)
        // The boolean travels as an int, 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        parcel.writeInt(if (isSponsored) 1 else 0)
        parcel.writeString(spotXPrerollVideoAdUnitId)
        parcel.writeString(dfpPrerollVideoAdUnitId)
        // A nullable Int is written as a presence flag plus value: order = 5 writes 1 then 5,
        // while null writes only 0, which is how createFromParcel tells the cases apart.
        if (order != null) {
            parcel.writeInt(1)
            parcel.writeInt(order!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoV2> {
        override fun createFromParcel(parcel: Parcel): VideoV2 {
            // Arguments are read strictly in write order; the !! on slug and lastUpdated makes a
            // stored null throw instead of building the object.
            return VideoV2(
                _id.CREATOR.createFromParcel(parcel), parcel.readString()!!,
                parcel.readString()!!, parcel.readString(), cardTitle.CREATOR.createFromParcel(
                    parcel
                ),
                categories.CREATOR.createFromParcel(parcel),
                description.CREATOR.createFromParcel(
                    parcel
                ), file.CREATOR.createFromParcel(parcel), images.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0, parcel.readString(), parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<VideoV2?> {
            return arrayOfNulls(size)
        }
    }
}
