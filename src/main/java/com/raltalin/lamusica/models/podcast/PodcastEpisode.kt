/*
 * Models a podcast episode that Gson fills from JSON and that can travel between Android
 * components as a Parcelable. The SerializedName annotations map snake_case JSON keys onto the
 * Kotlin properties. writeToParcel flattens all 25 properties in a fixed sequence, and
 * CREATOR.createFromParcel reads them back in that same sequence to rebuild an equal instance.
 * Adding, removing or reordering a property therefore means changing both lists together.
 */
package com.raltalin.lamusica.models.podcast

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property except trackArtistId and videoUrl has a default, so constructor calls must always
 * pass those two nullable values explicitly.
 */
data class PodcastEpisode(
    @SerializedName("album_title") val albumTitle: String = "",
    @SerializedName("artist_name") val artistName: String = "",
    val duration: Int = -1,
    @SerializedName("entity_type") val entityType: String = "",
    val id: String = "",
    @SerializedName("index_position") val indexPosition: Int = -1,
    val isrc: String = "",
    @SerializedName("release_date") val releaseDate: String = "",
    val title: String = "",
    @SerializedName("track_7digital_explicit") val track7DigitalExplicit: Boolean = false,
    @SerializedName("track_7digital_id") val track7DigitalId: String = "",
    @SerializedName("track_7digital_licensor_id") val track7DigitalLicensorId: String = "",
    @SerializedName("track_album_id") val trackAlbumId: String = "",
    @SerializedName("track_artist_id") val trackArtistId: String?,
    val image: String = "",
    @SerializedName("is_podcast") val isPodcast: Boolean = true,
    @SerializedName("podcast_episode_title_en") val podcastEpisodeTitleEn: String = "",
    @SerializedName("podcast_episode_title_es") val podcastEpisodeTitleEs: String = "",
    @SerializedName("podcast_episode_description") val podcastEpisodeDescription: String = "",
    @SerializedName("podcast_formatted_date_en") val podcastFormattedDateEn: String = "",
    @SerializedName("podcast_formatted_date_es") val podcastFormattedDateEs: String = "",
    @SerializedName("podcast_formatted_duration") val podcastFormattedDuration: String = "",
    @SerializedName("podcast_meta_description") val podcastMetaDescription: String = "",
    @SerializedName("file_url") val fileUrl: String = "",
    @SerializedName("video_url") val videoUrl: String?
) : Parcelable {
    // Returning 0 declares that the parcel carries no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // Reads in createFromParcel are positional, so the order of these writes is the parcel format
    // itself; swapping two strings here would silently swap them on the reading side.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(albumTitle)
        writeString(artistName)
        writeInt(duration)
        writeString(entityType)
        writeString(id)
        writeInt(indexPosition)
        writeString(isrc)
        writeString(releaseDate)
        writeString(title)
        // Parcel has no boolean write used here, so true is stored as 1 and false as 0; the reader
        // maps any nonzero int back to true.
        writeInt(if (track7DigitalExplicit) 1 else 0)
        writeString(track7DigitalId)
        writeString(track7DigitalLicensorId)
        writeString(trackAlbumId)
        // writeString accepts null, which keeps the nullable trackArtistId intact through the
        // round trip.
        writeString(trackArtistId)
        writeString(image)
        writeInt(if (isPodcast) 1 else 0)
        writeString(podcastEpisodeTitleEn)
        writeString(podcastEpisodeTitleEs)
        writeString(podcastEpisodeDescription)
        writeString(podcastFormattedDateEn)
        writeString(podcastFormattedDateEs)
        writeString(podcastFormattedDuration)
        writeString(podcastMetaDescription)
        writeString(fileUrl)
        writeString(videoUrl)
    }

    // Android locates the Parcelable factory through a static field named CREATOR, which naming
    // the companion object this way provides.
    companion object CREATOR : Parcelable.Creator<PodcastEpisode> {
        override fun createFromParcel(parcel: Parcel): PodcastEpisode {
            // Strings for non-null properties are unwrapped with !!, while trackArtistId and
            // videoUrl keep whatever readString returns, null included.
            return PodcastEpisode(
                albumTitle = parcel.readString()!!,
                artistName = parcel.readString()!!,
                duration = parcel.readInt(),
                entityType = parcel.readString()!!,
                id = parcel.readString()!!,
                indexPosition = parcel.readInt(),
                isrc = parcel.readString()!!,
                releaseDate = parcel.readString()!!,
                title = parcel.readString()!!,
                track7DigitalExplicit = parcel.readInt() != 0,
                track7DigitalId = parcel.readString()!!,
                track7DigitalLicensorId = parcel.readString()!!,
                trackAlbumId = parcel.readString()!!,
                trackArtistId = parcel.readString(),
                image = parcel.readString()!!,
                isPodcast = parcel.readInt() != 0,
                podcastEpisodeTitleEn = parcel.readString()!!,
                podcastEpisodeTitleEs = parcel.readString()!!,
                podcastEpisodeDescription = parcel.readString()!!,
                podcastFormattedDateEn = parcel.readString()!!,
                podcastFormattedDateEs = parcel.readString()!!,
                podcastFormattedDuration = parcel.readString()!!,
                podcastMetaDescription = parcel.readString()!!,
                fileUrl = parcel.readString()!!,
                videoUrl = parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<PodcastEpisode?> {
            return arrayOfNulls(size)
        }
    }

}
