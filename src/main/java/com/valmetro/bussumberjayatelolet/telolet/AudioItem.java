/*
 * Describes one track by its path, text fields and TrackSource, and is passed between components
 * as a Parcelable with fields set only in the constructor. The source decides the kind of track:
 * ASSET, REMOTE_FILE (downloadable), or file based whenever the source is not live. isSame
 * identifies tracks by source and path only. CREATOR reads the seven strings in the order
 * writeToParcel writes them, with the source last, by name.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order of
            // writeToParcel.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackSource.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String path;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackSource source;

    public AudioItem(String path, String title, String description, String artist, String album, String year,
                     TrackSource source) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.source = source;
    }

    public final String getPath() {
        return path;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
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

    public final TrackSource getSource() {
        return source;
    }

    public final boolean isAsset() {
        return source == TrackSource.ASSET;
    }

    public final boolean isDownloadable() {
        return source == TrackSource.REMOTE_FILE;
    }

    public final boolean isFileBased() {
        return !source.isLive();
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // Two nulls match through the identity check, and one null gives false. Items with the
        // same source and path match even when their titles or other text differ.
        return a == b || (a != null && b != null && a.source == b.source && a.path.equals(b.path));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(source.name());
    }
}
