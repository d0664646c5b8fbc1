package com.raltalin.lamusica.models.videoModels

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Same fields as landscape; size is the only property with a default.
 */
@Parcelize
data class portrait(
    var size: Int = 0,
    var name: String,
    var lastModified: String,
    var ingestLocation: String,
    var m3u8: String
    ) : Parcelable
