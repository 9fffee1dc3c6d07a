/*
 * Called by AudioCacheMap.setStatus whenever a URI's download status is set.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public interface CacheListener {
    void onStatusChanged(String fromUri, DownloadStatus status);
}
