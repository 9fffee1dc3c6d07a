/*
 * Repeat modes of a playlist; AudioService checks ONE_TRACK when a track ends.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
