/*
 * Holds one queued bitmap request: the owning loader, the asset path to decode and the callback
 * passed to load.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class PendingRequest {

    final BitmapLoader loader;
    final String path;
    final LoadCallback callback;

    public PendingRequest(BitmapLoader loader, String path, LoadCallback callback) {
        this.loader = loader;
        this.path = path;
        this.callback = callback;
    }
}
