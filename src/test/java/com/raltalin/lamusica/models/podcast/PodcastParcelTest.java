/*
 * Checks that a Podcast and a PodcastEpisode, written one after the other into a single Parcel,
 * read back equal and in that order. Because both share one parcel, each CREATOR must read exactly
 * what its writeToParcel wrote, or the episode would start reading at the wrong offset.
 */
package com.raltalin.lamusica.models.podcast;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.raltalin.lamusica.models.Landing;
import com.raltalin.lamusica.models.Thumbnail;
import com.raltalin.lamusica.models._id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class PodcastParcelTest {

    /** Every field differs from its neighbours, so a write and a read out of order can't pass. */
    @Test
    public void podcastAndEpisodeComeBackWholeFromAParcel() {
        Podcast podcast = new Podcast(new _id("pod-1"), "Title", "Título", "Second", "Segundo", "About",
                "Acerca", "Authors", "slug", 7, true, false, true, false, true, "pod-1-ed", "dfp", "spotx",
                "android-tv", "amazon-tv", "roku-tv", new Thumbnail("explore-h", "explore-x"),
                new Thumbnail("detail-h", "detail-x"), new Landing("1x", "2x", "3x"));
        // An audio episode: no video and no track artist.
        PodcastEpisode episode = new PodcastEpisode("Album", "Artist", 95, "podcast_episode", "e1", 3, "isrc",
                "2024-05-06", "Title", true, "7d", "7d-licensor", "album-id", null, "image.jpg", false,
                "Title en", "Título es", "Description", "May 6, 2024", "6 de mayo de 2024", "1:35", "Meta",
                "e1.m4a", null);

        Parcel parcel = Parcel.obtain();
        podcast.writeToParcel(parcel, 0);
        episode.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound to the start before
        // the podcast is read back.
        parcel.setDataPosition(0);

        assertEquals(podcast, Podcast.CREATOR.createFromParcel(parcel));
        // The episode is read from wherever the podcast's reader stopped, so this check also fails
        // if the podcast reads too few or too many values.
        assertEquals(episode, PodcastEpisode.CREATOR.createFromParcel(parcel));
        // No bytes left means the episode's reader consumed everything written.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
    }
}
