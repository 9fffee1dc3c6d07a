/*
 * Maps the ordinals of four playback enums to small case numbers. Each array is sized to its
 * enum's values() count, and each listed constant gets a number counting up from 1 in the order
 * written here; any constant not listed keeps 0.
 */
package com.valmetro.bussumberjayatelolet.telolet;

// Ordinal lookup tables for the switch statements over the playback enums
final class PlaybackEnumMaps {

    /**
     * For example, PLAY_ORDER holds 1 at SEQUENTIAL's ordinal and 2 at SHUFFLE's, whatever order
     * the enum itself declares them in.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] LOAD_ERROR;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each assignment has its own catch, so if a constant is missing from the enum at run time
        // only its entry is skipped and the others are still filled.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        LOAD_ERROR = new int[LoadError.values().length];
        try {
            LOAD_ERROR[LoadError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LOAD_ERROR[LoadError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LOAD_ERROR[LoadError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
