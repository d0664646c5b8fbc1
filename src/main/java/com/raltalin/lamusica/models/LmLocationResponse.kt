/*
 * Wraps a success flag and the list of LmLocation regions.
 */
package com.raltalin.lamusica.models

data class LmLocationResponse(
    val success: Boolean,
    val data: ArrayList<LmLocation>
)
