package com.valmetro.bussumberjayatelolet.telolet;

// Marks a deleted download as no longer available and says so
final class DeleteCallback {

    final AudioCacheService service;
    final String fromUri;
    final String toPath;

    DeleteCallback(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    final void onDeleted() {
        service.setAvailable(fromUri, false);
        service.setStatus(fromUri, DownloadStatus.READY);
        service.broadcastDeleted(fromUri, toPath);
    }
}
