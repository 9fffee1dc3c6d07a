/*
 * Download stages of a remote track, as stored per URI in the cache.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum DownloadStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
