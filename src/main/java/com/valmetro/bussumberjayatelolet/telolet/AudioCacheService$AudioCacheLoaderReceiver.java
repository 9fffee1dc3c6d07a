/*
 * Reacts to the outcome of an audio cache load by writing the owning AudioCacheService's fields
 * directly. Each of the three handled actions is acted on only when its filename extra equals
 * service.loadingFile, so results for a file that is no longer being loaded are dropped. A
 * successful load installs the received cache, sets a listener on it and announces it, while
 * cancel and error only announce. Every accepted result ends by clearing loading and loadingFile.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class extending BroadcastReceiver, keeps a reference to it's parent AudioCacheService instance. Listens to broadcasts from AudioCacheLoader that reports
 * completion of audio cache object loading from storage.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Owning service whose loading, loadingFile, loadedFile, cache and pendingLoadFile fields this
     * receiver reads and overwrites.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            // A null extra never matches, and a different name leaves all state untouched, e.g.
            // loadingFile "a" with a result for "b".
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUDIO_CACHE");
                // A pending request for the same file is met by this load, so it is cleared and
                // the saver receiver will not load it again.
                if (filename.equals(service.pendingLoadFile)) {
                    service.pendingLoadFile = "";
                }
                // The listener is built around this receiver and is set on each cache object
                // received.
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
