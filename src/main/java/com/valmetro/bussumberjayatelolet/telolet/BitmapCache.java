/*
 * Path-keyed bitmap store offering lookup, insert and membership check.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap get(String path);

    void put(String path, Bitmap bitmap);

    boolean contains(String path);
}
