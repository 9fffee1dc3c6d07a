/*
 * Mirrors FileDownloader progress into the owning service's cache map and relays it through the
 * service's own broadcasts. Every action reads the FROM_URI extra and returns at once when it is
 * null or empty. A URI the cache does not contain is ignored, so only downloads of known entries
 * change state. DOWNLOADING and DOWNLOADED update the status and are re-announced with the target
 * path; DOWNLOADED also marks the entry available and passes on the autoplay flag. CANCELLED only
 * records the status, and ERROR records it and announces a message when one is given.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class extending BroadcastReceiver, keeps a reference to it's parent AudioCacheService instance,
 * and listens to download progress broadcasts sent by FileDownloader and off course receives
 * those broadcasts. After receiving and checking if the broadcast is intended or expected, will
 * update the AudioCache instance with related download information or state change.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * Owning service; its cache field must be non-null before any broadcast arrives, since every
     * branch calls methods on it.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // This check stands apart from the chain below, so a DOWNLOADING action is also tested
        // against that chain and matches none of its branches.
        if ("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            // An empty URI is handled like a missing one, e.g. "" returns before the cache is
            // touched.
            if (fromUri == null || fromUri.length() <= 0) {
                return;
            }
            if (service.cache.contains(fromUri)) {
                final String toPath = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH");
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        if ("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) {
                return;
            }
            if (service.cache.contains(fromUri)) {
                final String toPath = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH");
                // Availability is set before the status, so the entry is already marked available
                // when the DOWNLOADED status is recorded and announced.
                service.cache.setAvailable(fromUri, true);
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);
                // A missing AUTOPLAY extra defaults to false.
                boolean autoPlay = intent.getBooleanExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) {
                return;
            }
            if (service.cache.contains(fromUri)) {
                // Cancellation is recorded in the cache only; the service sends no broadcast for
                // it.
                service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);
            }
        } else if ("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0) {
                return;
            }
            if (service.cache.contains(fromUri)) {
                service.cache.setStatus(fromUri, DownloadStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.ERROR_MESSAGE");
                // A null or empty message falls back to the generic error broadcast.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorFile(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
