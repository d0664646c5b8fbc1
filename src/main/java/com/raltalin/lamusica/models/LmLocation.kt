/*
 * A named region given as a center point and a radius, with id read from the JSON key "_id".
 */
package com.raltalin.lamusica.models

import com.google.gson.annotations.SerializedName

data class LmLocation(
    @SerializedName("_id")
    val id: String,
    val regionName: String,
    val lat: Double,
    val long: Double,
    val radius: Float,
    val updatedAt: String
)
