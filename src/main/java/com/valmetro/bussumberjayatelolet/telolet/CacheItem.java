/*
 * Mutable cache state for one URI, filled in by AudioCacheMap; the defaults are an empty path,
 * NONE, 0 and false.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public final class CacheItem {

    private static final CacheItem EMPTY = new CacheItem();

    String filePath = "";
    DownloadStatus status = DownloadStatus.NONE;
    int progress;
    boolean available;

    public static CacheItem empty() {
        return EMPTY;
    }
}
