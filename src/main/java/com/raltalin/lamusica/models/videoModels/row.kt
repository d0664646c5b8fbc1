package com.raltalin.lamusica.models.videoModels

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * SerializedName binds JSON keys starting with a digit, which Kotlin names cannot.
 */
@Parcelize
data class row(
    @SerializedName("2xImageURL")
    var _2xImageURL: String,
    @SerializedName("3xImageURL")
    var _3xImageURL: String,
    var mdpiImageURL: String,
    var xxxhdpiImageURL: String) : Parcelable
