/*
 * Receives a TrackMetadata through onMetadataLoaded.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public interface MetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
