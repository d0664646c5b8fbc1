package com.raltalin.lamusica.models.search

import com.raltalin.lamusica.models.videoModels.cardTitle

/**
 * One search result as Gson reads it. type is the plural content type ("videos", "stations",
 * "playlists", "podcasts"), thumbnail the image URL and _id the plain id string.
 */
data class Search(
    val _id: String,
    val slug: String,
    val type: String,
    val thumbnail: String,
    val title: cardTitle
)
