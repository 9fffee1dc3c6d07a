/*
 * Runs the worker loop for BitmapLoader: it takes requests one at a time from the loader's queue,
 * answers from the cache when a live bitmap is there, and otherwise decodes the asset at the path,
 * caches it and posts a drawable to the loader's handler. It runs until the queue is empty, then
 * leaves a fresh unstarted thread in loader.thread for the next load to start.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoadRunnable implements Runnable {

    final BitmapLoader loader;

    LoadRunnable(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Holding this runnable's lock means a newly started worker waits until the previous one
        // has left the loop, so two threads never drain the queue together.
        synchronized (this) {
            while (true) {
                PendingRequest request;
                synchronized (loader.queue) {
                    if (loader.queue.isEmpty()) {
                        // Replacing the thread while still holding the queue lock means any later
                        // load sees state NEW and starts a worker, rather than queuing behind a
                        // thread that is about to exit.
                        loader.thread = new Thread(this);
                        break;
                    }
                    request = loader.queue.remove(0);
                }
                if (request != null) {
                    if (loader.cache.contains(request.path)) {
                        Bitmap bmp = loader.cache.get(request.path);
                        if (bmp != null) {
                            loader.handler.post(new CachedDelivery(this, request));
                            // A cache hit skips decoding and moves straight on to the next
                            // request.
                            continue;
                        }
                    }

                    Context context = null;
                    if (loader.contextRef != null) {
                        context = loader.contextRef.get();
                    }

                    if (context != null) {
                        try {
                            InputStream assetStream = context.getResources().getAssets().open(request.path);
                            try {
                                Bitmap bitmap = ImageLoader.decodeStream(assetStream);

                                // An asset that cannot be opened, read or decoded leaves the
                                // request with no delivery.
                                if (bitmap != null) {
                                    loader.cache.put(request.path, bitmap);
                                    BitmapDrawable drawable =
                                            new BitmapDrawable(context.getResources(), bitmap);
                                    loader.handler.post(new DrawableDelivery(this, request, drawable));
                                }
                            } finally {
                                assetStream.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }

                } else {
                    break;
                }
            }
        }
    }
}
