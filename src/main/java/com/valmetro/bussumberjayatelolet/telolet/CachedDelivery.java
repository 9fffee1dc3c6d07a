/*
 * Runnable that hands a bitmap already held in the loader's cache to a pending request's callback,
 * wrapped in a new BitmapDrawable. It does nothing when the request has no callback.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery implements Runnable {

    final LoadRunnable loader;
    final PendingRequest request;

    CachedDelivery(LoadRunnable loader, PendingRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            // The cache is read when the runnable runs, not when it is created. If the entry is
            // gone by then, the callback is never invoked.
            Bitmap bmp = loader.loader.cache.get(request.path);
            if (bmp != null) {
                request.callback.onBitmapLoaded(new BitmapDrawable(bmp));
            }
        }
    }
}
