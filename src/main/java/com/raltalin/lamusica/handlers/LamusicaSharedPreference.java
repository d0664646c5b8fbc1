/*
 * Stores and reads the time an ad was last requested, as one long under one key in a private
 * SharedPreferences file opened in the constructor.
 */
package com.raltalin.lamusica.handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class LamusicaSharedPreference {

    Context context;
    SharedPreferences lamusicaPreference;

    public LamusicaSharedPreference(Context c) {
        this.context = c;
        lamusicaPreference = c.getSharedPreferences("com.raltalin.lamusicatv.preference", Context.MODE_PRIVATE);
    }

    public long getAdTimeRequested() {
        // Returns 0 when nothing has been saved yet.
        return lamusicaPreference.getLong("adTimeRequested", 0);
    }

    public void setAdTimeRequested(long time) {
        SharedPreferences.Editor lamusicaPreferenceEditor = lamusicaPreference.edit();
        lamusicaPreferenceEditor.putLong("adTimeRequested", time);
        // apply writes to disk in the background, but the next get on this preferences object
        // already sees the new value.
        lamusicaPreferenceEditor.apply();
    }

}
