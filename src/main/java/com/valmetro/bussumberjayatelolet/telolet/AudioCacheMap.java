/*
 * Keeps a CacheItem for each remote track URI, holding file path, download status, progress and
 * availability, and serialises the whole map through Parcel. Setters create an item on first use
 * through itemFor. Getters fall back to the shared empty CacheItem without adding an entry, so
 * contains turns true only after a write. Only setStatus, directly or through
 * setProgressAndStatus, notifies the listener. CREATOR must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AudioCacheMap implements AudioCacheStore, Parcelable {

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Loops count times; a count of 0 or less gives an empty map.
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = new CacheItem();
                // The item is stored before its fields are read; each entry reads path, status,
                // progress and flag after its key.
                map.items.put(in.readString(), item);
                item.filePath = in.readString();
                // valueOf throws if the stored name is not a DownloadStatus constant.
                item.status = DownloadStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.available = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    /**
     * Returns the stored item, or creates, stores and returns a default one when the URI has none.
     */
    private CacheItem itemFor(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // Never returns null: a URI with no entry gets the shared CacheItem.empty(), which is not
        // stored.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.valmetro.bussumberjayatelolet.telolet/cache/audio").getAbsolutePath();
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        itemFor(fromUri).progress = progress;
    }

    @Override
    public final void setProgressAndStatus(String fromUri, int progress, DownloadStatus status) {
        // Progress is written first, so the item already holds it when the listener hears of the
        // status.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public final void setStatus(String fromUri, DownloadStatus status) {
        itemFor(fromUri).status = status;
        if (listener != null) {
            listener.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String toPath) {
        itemFor(fromUri).filePath = toPath;
    }

    @Override
    public final void setAvailable(String fromUri, boolean available) {
        itemFor(fromUri).available = available;
    }

    @Override
    public final boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public final boolean isCached(String fromUri) {
        return getItem(fromUri).available;
    }

    @Override
    public final DownloadStatus getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public final String getFileName(String fromUri) {
        // For a URI with no entry the path is the empty string, so the name comes out empty.
        return new File(getFilePath(fromUri)).getName();
    }

    // A file of the cache folder named after the URI
    @Override
    public final String generateFileName(String fromUri) {
        // Prefixes the last path segment with the hex hash of the whole URI, so two URIs ending in
        // the same name get different files unless their hashes collide. For example, a hashCode
        // of 255 and a segment of a.mp3 give ff_a.mp3 in the cache folder.
        return new File(getCacheDirPath(),
                Integer.toHexString(fromUri.hashCode()) + "_" + Uri.parse(fromUri).getLastPathSegment()).getAbsolutePath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.filePath);
            // The status is stored by name, and CREATOR turns it back with valueOf.
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeInt(item.available ? 1 : 0);
        }
    }
}
