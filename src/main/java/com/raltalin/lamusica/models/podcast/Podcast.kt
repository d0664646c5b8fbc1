/*
 * Holds a podcast's English and Spanish text, flags, ad unit ids, imagery and landing data, and
 * lets it be written to and rebuilt from an Android Parcel. writeToParcel writes the fields in one
 * fixed sequence, and CREATOR.createFromParcel reads them back in that same sequence. The nested
 * _id, Thumbnail and Landing values use their own parcel code. Adding, removing or reordering a
 * field means changing both methods at the same position, or every later read picks up the wrong
 * data.
 */
package com.raltalin.lamusica.models.podcast

import android.os.Parcel
import android.os.Parcelable
import com.raltalin.lamusica.models.Landing
import com.raltalin.lamusica.models.Thumbnail
import com.raltalin.lamusica.models._id

/**
 * Every property is a non-null var, so the parcel read code must produce a value for each one.
 */
data class Podcast (
    var _id: _id,
    var titleEnglish: String,
    var titleSpanish: String,
    var secondaryTitleEnglish: String,
    var secondaryTitleSpanish: String,
    var descriptionEnglish: String,
    var descriptionSpanish: String,
    var authors: String,
    var slug: String,
    var order: Int,
    var hideTitle: Boolean,
    var isFeatured: Boolean,
    var isSponsored: Boolean,
    var hasCompanionAdPreroll: Boolean,
    var hasCompanionAdMidroll: Boolean,
    var playlistID: String,
    var DFPPrerollVideoAdUnitId: String,
    var SpotXPrerollVideoAdUnitId: String,
    var AndroidTVVideoAdUnitId: String,
    var AmazonTVVideoAdUnitId: String,
    var RokuTVVideoAdUnitId: String,
    var exploreImagery: Thumbnail,
    var detailViewImagery: Thumbnail,
    var landing: Landing
): Parcelable {

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int = 0

        /**
         * The flags argument is ignored, and each nested object is written with flags 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                _id.writeToParcel(parcel,0)
                parcel.writeString(titleEnglish)
                parcel.writeString(titleSpanish)
                parcel.writeString(secondaryTitleEnglish)
                parcel.writeString(secondaryTitleSpanish)
                parcel.writeString(descriptionEnglish)
                parcel.writeString(descriptionSpanish)
                parcel.writeString(authors)
                parcel.writeString(slug)
                parcel.writeInt(order)
                // Parcel has no boolean write here, so each flag is stored as an Int, for example
                // true becomes 1.
                parcel.writeInt(if (hideTitle) 1 else 0)
                parcel.writeInt(if(isFeatured) 1 else 0)
                parcel.writeInt(if(isSponsored) 1 else 0)
                parcel.writeInt(if(hasCompanionAdPreroll) 1 else 0)
                parcel.writeInt(if(hasCompanionAdMidroll) 1 else 0)
                parcel.writeString(playlistID)
                parcel.writeString(DFPPrerollVideoAdUnitId)
                parcel.writeString(SpotXPrerollVideoAdUnitId)
                parcel.writeString(AndroidTVVideoAdUnitId)
                parcel.writeString(AmazonTVVideoAdUnitId)
                parcel.writeString(RokuTVVideoAdUnitId)
                // The two Thumbnail fields are written back to back, so createFromParcel must read
                // exploreImagery before detailViewImagery.
                exploreImagery.writeToParcel(parcel,0)
                detailViewImagery.writeToParcel(parcel,0)
                landing.writeToParcel(parcel,0)
        }

        /**
         * Android finds this companion by the name CREATOR when it rebuilds a Podcast from a
         * parcel.
         */
        companion object CREATOR : Parcelable.Creator<Podcast> {
                override fun createFromParcel(parcel: Parcel): Podcast {
                        // Arguments are read in the constructor's order, which matches
                        // writeToParcel. Each !! throws a NullPointerException if a string slot
                        // holds null. Any nonzero int reads back as true, so 1 gives true and 0
                        // gives false.
                        return Podcast(
                                _id.CREATOR.createFromParcel(parcel),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readInt() != 0,
                                parcel.readInt() != 0,
                                parcel.readInt() != 0,
                                parcel.readInt() != 0,
                                parcel.readInt() != 0,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                Thumbnail.CREATOR.createFromParcel(parcel),
                                Thumbnail.CREATOR.createFromParcel(parcel),
                                Landing.CREATOR.createFromParcel(parcel)
                        )
                }

                /**
                 * Returns an array of the requested size with every slot null, for Parcel code
                 * that reads arrays of Podcast.
                 */
                override fun newArray(size: Int): Array<Podcast?> {
                        return arrayOfNulls(size)
                }
        }
}
