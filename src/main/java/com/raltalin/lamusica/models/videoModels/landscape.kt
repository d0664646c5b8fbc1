package com.raltalin.lamusica.models.videoModels

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code; only size can be omitted, defaulting to 0.
 */
@Parcelize
data class landscape(
    var size: Int = 0,
    var name: String,
    var lastModified: String,
    var ingestLocation: String,
    var m3u8: String
    ) : Parcelable
