/*
 * Collects six tag strings through chained setters, and build passes them to the TrackMetadata
 * constructor. A field never set stays null, so building from a fresh builder gives nulls, not the
 * "" fields of TrackMetadata.empty(). A setter called twice keeps the last value.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public final class TrackMetadataBuilder {

    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public final TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public final TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public final TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public final TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public final TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public final TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call creates a new TrackMetadata from the current fields, so the builder can be reused.
     */
    public final TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
