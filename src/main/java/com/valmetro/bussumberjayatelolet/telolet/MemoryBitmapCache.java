/*
 * Keeps bitmaps by path as soft references, so the garbage collector may reclaim a bitmap under
 * memory pressure while its key stays in the map. As a result contains can be true while get
 * returns null.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache implements BitmapCache {

    private final HashMap<String, SoftReference<Bitmap>> entries = new HashMap<>();

    @Override
    public final Bitmap get(String path) {
        SoftReference<Bitmap> ref = entries.get(path);
        return ref.get();
    }

    @Override
    public final void put(String path, Bitmap bitmap) {
        entries.put(path, new SoftReference<>(bitmap));
    }

    @Override
    public final boolean contains(String path) {
        return entries.containsKey(path);
    }
}
