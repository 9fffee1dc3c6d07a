/*
 * Runnable that hands an already built BitmapDrawable to a pending request's callback. Unlike
 * CachedDelivery it carries the drawable itself, so delivery does not depend on the cache.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.drawable.BitmapDrawable;

final class DrawableDelivery implements Runnable {

    final LoadRunnable loadRunnable;
    final PendingRequest request;
    final BitmapDrawable drawable;

    DrawableDelivery(LoadRunnable loadRunnable, PendingRequest request, BitmapDrawable drawable) {
        this.loadRunnable = loadRunnable;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onBitmapLoaded(drawable);
        }
    }
}
