/*
 * Reacts to the outcome of an audio cache save, then starts any load that was deferred behind it.
 * SAVED, CANCELLED and ERROR are handled the same way except for which announcement the service
 * makes. Each is accepted only when its filename extra equals service.savingFile, after which
 * saving and savingFile are cleared. Whatever the save outcome, a non-empty
 * service.pendingLoadFile is then passed to loadCache and reset to empty, so a queued load runs
 * once the save finishes.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class extending BroadcastReceiver, keeps a reference to it's parent AudioCacheService instance. Listens to broadcasts from AudioCacheSaver that reports
 * completion of audio cache object saving to storage.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * Owning service; this receiver reads savingFile and pendingLoadFile and clears the saving
     * state on it.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            // A null or non-matching filename, such as a late result from an earlier save, changes
            // nothing.
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                // Saving is cleared before the deferred load starts, so loadCache runs with no
                // save marked in progress.
                service.saving = false;
                service.savingFile = "";
                // Both a null and an empty pendingLoadFile mean no load is waiting.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // A cancelled save still releases the deferred load, the same as a successful one.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    // A failed save releases the deferred load as well, so a queued load never
                    // waits on a save that has ended.
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        }
    }
}
