/*
 * Paints a given ConstraintLayout with the app's black color resource, resolved through the
 * supplied Context, via one shared instance that holds no state of its own.
 */
package com.raltalin.lamusica.handlers;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raltalin.lamusica.R;

public class BackGroundColorHandler {

    private static final BackGroundColorHandler ourInstance = new BackGroundColorHandler();

    public static BackGroundColorHandler getInstance() {
        return ourInstance;
    }

    private BackGroundColorHandler() {
    }

    public void setBackgroundColor(ConstraintLayout layout, Context context) {
        layout.setBackgroundColor(context.getResources().getColor(R.color.black));
    }
}
