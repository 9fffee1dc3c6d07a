/*
 * Tells Playlist.advance whether a user skipped or a track finished.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum AdvanceReason {
    MANUAL, TRACK_ENDED
}
