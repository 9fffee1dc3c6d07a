package com.valmetro.bussumberjayatelolet.telolet;

// Sends the cache's status changes out as AudioCacheService broadcasts
final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String fromUri, DownloadStatus status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
