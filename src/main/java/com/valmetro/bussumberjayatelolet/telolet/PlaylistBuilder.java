/*
 * Builds a Playlist from settings given by chained calls. Tracks come from resource arrays
 * (withContext), from a given list (withTracks), or from expand, which downloads each linked .m3u
 * or .pls file and adds its entries as tracks. expand records its progress in a volatile state
 * that cancel can change from another thread. The loop stops at the next entry once cancelled, and
 * build returns null after a cancel or a read error, so build belongs after expand has returned.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlaylistBuilder {

    private String id;
    private String name;
    private List<AudioItem> tracks = new ArrayList<>();
    /**
     * -1 is the current index unless with(int) sets another.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Volatile so that a cancel made on another thread is seen by the running loop in expand.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistBuilder(Context context) {
        // The context's class name becomes the id, and the name starts empty.
        this(context.getClass().getName(), "");
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // True for an entry that links to an .m3u or .pls playlist
    static boolean isPlaylistLink(String file) {
        // Locale.US keeps lowercasing independent of the device locale, so "LIST.M3U" and
        // "list.Pls" both match.
        String path = file.toLowerCase(Locale.US);
        return path.endsWith(".m3u") || path.endsWith(".pls");
    }

    public final PlaylistBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public final PlaylistBuilder withOwner(String owner) {
        this.id = owner;
        return this;
    }

    public final PlaylistBuilder withUpdateMode(UpdateMode mode) {
        // The mode is not stored; the builder comes back unchanged.
        return this;
    }

    // One track per entry of the Audio112214_track_* arrays
    public final PlaylistBuilder withContext(Context context) {
        Resources res = context.getResources();
        // The four arrays are read in parallel by index up to files.length, so each of the others
        // must be at least that long.
        String[] files = res.getStringArray(R.array.Audio112214_track_files);
        String[] titles = res.getStringArray(R.array.Audio112214_track_titles);
        String[] descriptions = res.getStringArray(R.array.Audio112214_track_descriptions);
        String[] types = res.getStringArray(R.array.Audio112214_track_types);
        // Replaces any tracks set earlier rather than adding to them.
        tracks = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // valueOf throws IllegalArgumentException when a type string names no TrackSource
            // constant.
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", TrackSource.valueOf(types[i])));
        }
        return this;
    }

    public final PlaylistBuilder withTracks(List<AudioItem> tracks) {
        // Copies the list, so later changes to the caller's list do not reach the builder.
        this.tracks = new ArrayList<>(tracks);
        return this;
    }

    public final PlaylistBuilder with(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public final PlaylistBuilder with(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    public final PlaylistBuilder withRepeatMode(RepeatMode mode) {
        return with(mode);
    }

    public final PlaylistBuilder with(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    public final PlaylistBuilder withPlayOrder(PlayOrder order) {
        return with(order);
    }

    // The tracks of the arrays, each playlist link replaced by the tracks it lists
    public final PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] types) {
        // RUNNING overwrites any earlier state, including a cancel made before this call.
        state = TaskState.RUNNING;
        List<AudioItem> expanded = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Checked once per entry, so a cancel lets a playlist download that has already
            // started finish. Returning here leaves the earlier tracks in place.
            if (state == TaskState.CANCELLED) {
                return this;
            }
            TrackSource source = TrackSource.valueOf(types[i]);
            if (isPlaylistLink(files[i])) {
                try {
                    Map<String, String> listed = readPlaylist(files[i]);
                    for (Map.Entry<String, String> entry : listed.entrySet()) {
                        // The title given inside the linked playlist wins; otherwise the link
                        // entry's own title is used.
                        String title = entry.getValue() != null ? entry.getValue() : titles[i];
                        // Listed entries keep a live source, and any other source becomes
                        // REMOTE_FILE.
                        expanded.add(new AudioItem(entry.getKey(), title, descriptions[i], "", "", "",
                                source.isLive() ? source : TrackSource.REMOTE_FILE));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // tracks is not replaced, and ERROR makes build return null.
                    state = TaskState.ERROR;
                    return this;
                }
            } else {
                expanded.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", source));
            }
        }
        // Tracks are swapped only after every entry has been handled, so a stop partway through
        // never leaves a partial list.
        tracks = expanded;
        // Only RUNNING becomes DONE, so a cancel that lands after the last check stays CANCELLED.
        if (state == TaskState.RUNNING) {
            state = TaskState.DONE;
        }
        return this;
    }

    // The URLs an .m3u or .pls playlist lists, each with its title where the playlist gives one
    private static Map<String, String> readPlaylist(String link) throws IOException {
        // Keeps listing order. A URL listed twice stays at its first position and takes the later
        // title.
        Map<String, String> listed = new LinkedHashMap<>();
        Map<String, String> plsFiles = new LinkedHashMap<>();
        Map<String, String> plsTitles = new HashMap<>();
        // Holds the last #EXTINF title until the next URL line uses it and resets it.
        String title = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(link).openStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // For M3U, "#EXTINF:123,My Song" sets the title "My Song" for the URL on a
                // following line.
                if (line.startsWith("#EXTINF:") && line.indexOf(',') != -1) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.matches("(?i)(file|title)\\d+=.*")) {
                    int equals = line.indexOf('=');
                    String key = line.substring(0, equals).toLowerCase(Locale.US);
                    String value = line.substring(equals + 1).trim();
                    if (key.startsWith("file")) {
                        plsFiles.put(key.substring(4), value);
                    } else {
                        plsTitles.put(key.substring(5), value);
                    }
                } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && !line.contains("=")) {
                    listed.put(line, title);
                    title = null;
                }
            }
        } finally {
            // Closing in finally frees the stream even when a read throws.
            reader.close();
        }
        // PLS entries come after all M3U-style URLs, in the order their File keys appeared. An
        // entry with no matching Title key gets a null title.
        for (Map.Entry<String, String> entry : plsFiles.entrySet()) {
            listed.put(entry.getValue(), plsTitles.get(entry.getKey()));
        }
        return listed;
    }

    public final Playlist build() {
        if (state == TaskState.CANCELLED || state == TaskState.ERROR) {
            return null;
        }
        // Hands over the tracks list itself, so the playlist and this builder hold the same list.
        return new Playlist(id, name, tracks, currentIndex, playOrder, repeatMode);
    }

    public final void cancel() {
        state = TaskState.CANCELLED;
    }

    public final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public final boolean isPending() {
        return state == TaskState.PENDING;
    }

    public final boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
