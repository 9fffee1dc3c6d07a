/*
 * Immutable set of six tag strings made by TrackMetadataBuilder, with getters shown for artist,
 * album and year. empty() returns one shared instance.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public final class TrackMetadata {

    /**
     * Unlike results from the builder, whose fields stay null when not set, every field here is
     * "".
     */
    private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
