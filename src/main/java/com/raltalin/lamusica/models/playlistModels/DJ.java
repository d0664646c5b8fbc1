/*
 * Serializable DJ record whose id and image URL sit inside nested objects. getDJId and
 * getExploreImagery unwrap them and throw NullPointerException when the outer object is null.
 */
package com.raltalin.lamusica.models.playlistModels;

import java.io.Serializable;

public class DJ implements Serializable {

    private DJId _id;
    private String titleEnglish;
    private String titleSpanish;
    private DJ.ExploreImagery exploreImagery;

    public String getExploreImagery() {
        return exploreImagery.getXxhdpiImageUrl();
    }

    public String getDJId() {
        return _id.get$oid();
    }

    private class DJId implements Serializable {
        private String $oid;

        public String get$oid() {
            return $oid;
        }
    }

    private class ExploreImagery implements Serializable {
        private String xxhdpiImageURL;

        public String getXxhdpiImageUrl() {
            return xxhdpiImageURL;
        }
    }


}
