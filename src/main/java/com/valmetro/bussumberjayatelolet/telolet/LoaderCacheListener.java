package com.valmetro.bussumberjayatelolet.telolet;

// Sends the status changes of a cache loaded from storage out as AudioCacheService broadcasts
final class LoaderCacheListener implements CacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String fromUri, DownloadStatus status) {
        receiver.service.broadcastStatusChange(fromUri, status);
    }
}
