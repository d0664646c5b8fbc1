/*
 * Round-trips a VideoV2 and all its nested models through a Parcel and checks that the copy is
 * equal. This is done once with every field set and once with the nullable fields left null.
 * roundTrip also asserts that reading stops exactly where writing ended.
 */
package com.raltalin.lamusica.models.videoModels;

import static org.junit.Assert.*;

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
public class VideoV2ParcelTest {

    @Test
    public void aVideoAndEveryNestedModelComeBackFromAParcel() {
        images images = new images("first.jpg",
                new featured("f2x", "f3x", "fmdpi", "fhdpi", "fxhdpi", "fxxhdpi", "fxxxhdpi"),
                new Thumbnail("thdpi", "txhdpi"), new Landing("l1x", "l2x", "l3x"),
                new row("r2x", "r3x", "rmdpi", "rxxxhdpi"), new card("c2x", "c3x"));
        file file = new file(new portrait(11, "p.mp4", "p-date", "p-ingest", "p.m3u8"),
                new landscape(22, "l.mp4", "l-date", "l-ingest", "l.m3u8"));
        VideoV2 video = new VideoV2(new _id("v01"), "salsa-night", "2019-05-01", "card-url",
                new cardTitle("Salsa Night", "Noche de Salsa"), new categories("cat-music"),
                new description("A band.", "Una orquesta."), file, images, true, "spotx-unit", "lm-tv-video", 3);
        // Every nested model is compared through equals, so a nested type whose parcel code drops
        // a field fails here.
        assertEquals(video, roundTrip(video));

        // the nullable fields: null strings and no order
        VideoV2 bare = new VideoV2(new _id("v02"), "bachata", "2019-05-02", null, new cardTitle("B", "B"),
                new categories("cat-live"), new description("d", "d"), file, images, false, null, null, null);
        assertEquals(bare, roundTrip(bare));
    }

    /**
     * Writes, rewinds, reads back and recycles a fresh parcel for each call, so the two videos
     * never share one.
     */
    private static VideoV2 roundTrip(VideoV2 video) {
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewind needed: after writing, the position sits at the end of the data.
        parcel.setDataPosition(0);
        // CREATOR reads the fields in the order writeToParcel wrote them; a mismatch shows up
        // either as unequal values or in the position check below.
        VideoV2 read = VideoV2.CREATOR.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition()); // everything written is read
        parcel.recycle();
        return read;
    }
}
