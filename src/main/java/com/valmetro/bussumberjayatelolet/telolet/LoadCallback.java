/*
 * Receives a loaded bitmap, already wrapped as a BitmapDrawable, from the delivery runnables.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.drawable.BitmapDrawable;

public interface LoadCallback {
    void onBitmapLoaded(BitmapDrawable drawable);
}
