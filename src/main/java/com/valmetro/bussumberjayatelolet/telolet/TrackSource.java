package com.valmetro.bussumberjayatelolet.telolet;

// The values of the Audio112214_track_types array: a file of the asset folder, a remote file, a live stream
public enum TrackSource {
    ASSET, REMOTE_FILE, LIVE_STREAM;

    /**
     * Only LIVE_STREAM is live. Remote files are not.
     */
    public boolean isLive() {
        return this == LIVE_STREAM;
    }
}
