package com.valmetro.bussumberjayatelolet.telolet;

// Ordinal lookup tables for the switch statements over the playback enums
final class PlaybackEnumMaps {

    static final int[] $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$LoadError;
    static final int[] $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState;
    static final int[] $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$RepeatMode;

    static {
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$LoadError = new int[LoadError.values().length];
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$LoadError[LoadError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$LoadError[LoadError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$LoadError[LoadError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$valmetro$bussumberjayatelolet$telolet$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
