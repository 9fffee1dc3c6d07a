/*
 * Serves bitmaps from assets, answering from a memory cache at once when it can and otherwise
 * queuing the request for one background worker thread. load adds requests to the shared queue
 * under its lock and starts the worker if that thread is new or finished; LoadRunnable drains the
 * same queue and posts results through handler. The context is held weakly, so once it is
 * collected queued requests decode nothing and deliver nothing.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapLoader {
    final static String TAG = BitmapLoader.class.getName();

    /**
     * new Handler() binds to the Looper of the thread that builds the loader, so posted deliveries
     * run on that thread.
     */
    final Handler handler = new Handler();
    final ArrayList<PendingRequest> queue;

    final BitmapCache cache;

    WeakReference<Context> contextRef = null;
    private final LoadRunnable loadRunnable = new LoadRunnable(this);
    Thread thread = new Thread(loadRunnable);

    private BitmapLoader(BitmapCache cache, Context context) {
        super();

        this.cache = cache;
        queue = new ArrayList<>();
        contextRef = new WeakReference<>(context);
    }

    public static BitmapLoader create(Context context) {
        BitmapCache cache = new MemoryBitmapCache();
        return new BitmapLoader(cache, context);
    }

    /**
     * Returns a drawable only when the cache still holds a live bitmap for path; otherwise it
     * queues the request and returns null, and the result arrives later through the handler.
     */
    public final BitmapDrawable load(String path, LoadCallback callback) {
        if (cache.contains(path)) {
            Bitmap bitmap = cache.get(path);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }

        PendingRequest request = new PendingRequest(this, path, callback);
        synchronized (queue) {
            queue.add(request);
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            } else if (thread.getState() == Thread.State.TERMINATED) {
                thread = new Thread(loadRunnable);
                thread.start();
            }
        }

        return null;
    }

}
