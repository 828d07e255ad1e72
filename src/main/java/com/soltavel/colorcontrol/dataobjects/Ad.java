/*
 * Pairs a list of drawables with a url; the fields are final, but the list is handed out as is, so
 * callers share it.
 */
package com.soltavel.colorcontrol.dataobjects;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Ad {
    private final ArrayList<Drawable> drawableList;
    private final String url;

    public Ad(ArrayList<Drawable> drawableList, String url) {
        this.drawableList = drawableList;
        this.url = url;
    }

    public ArrayList<Drawable> getDrawableList() {
        return drawableList;
    }

    public String getUrl() {
        return url;
    }
}
