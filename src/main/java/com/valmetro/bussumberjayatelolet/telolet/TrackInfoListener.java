/*
 * Receives SaveTask results: a stream's TrackInfo, or the URI with an error code.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);

    void onError(String uri, int error);
}
