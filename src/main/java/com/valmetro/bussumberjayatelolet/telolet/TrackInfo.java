/*
 * Immutable value object. The constructor is package-private, so only this package creates values.
 * empty() always returns one shared instance with every count zero and an empty title, which
 * callers can test for or show instead of null.
 */
package com.valmetro.bussumberjayatelolet.telolet;

// A live stream's status, as its server's /7.html page gives it
public final class TrackInfo {

    /**
     * One shared instance is enough because no field can change after construction.
     */
    private static final TrackInfo EMPTY = new TrackInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int serverStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String streamTitle;

    /**
     * Each value is stored exactly as passed, and no range is checked.
     */
    TrackInfo(int currentListeners, int serverStatus, int peakListeners, int maxListeners, int uniqueListeners,
              int bitrate, String streamTitle) {
        this.currentListeners = currentListeners;
        this.serverStatus = serverStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getServerStatus() {
        return serverStatus;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    /**
     * For the empty instance this is "", not null.
     */
    public final String getStreamTitle() {
        return streamTitle;
    }
}
