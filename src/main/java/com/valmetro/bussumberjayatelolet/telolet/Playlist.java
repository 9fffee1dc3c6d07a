/*
 * Holds a named list of AudioItems, the current index, the playback state, and an order array that
 * maps play positions to track indexes. advance and previous step through that array, so shuffling
 * changes which index comes next without reordering the list itself. setPlayOrder builds the order
 * only for SEQUENTIAL; after a switch to SHUFFLE, reshuffle must be called to build it. The track
 * list is kept by reference, and the order must be rebuilt if its size changes. A current index of
 * -1 means no current track.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Playlist {

    private final String id;
    private final String name;
    private final List<AudioItem> tracks;
    private int currentIndex;
    private PlaybackState state = PlaybackState.Stopped;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    // The track indexes in play order
    private int[] order;

    Playlist(String id, String name, List<AudioItem> tracks, int currentIndex, PlayOrder playOrder,
             RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        this.tracks = tracks;
        // An out-of-range start index becomes -1, so 5 for three tracks means no current track.
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
        this.repeatMode = repeatMode;
        // currentIndex is set before reshuffle runs, so the shuffled order starts with the current
        // track.
        setPlayOrder(playOrder);
        if (playOrder == PlayOrder.SHUFFLE) {
            reshuffle();
        }
    }

    Playlist(CachedPlaylist cached, Context context) {
        this(cached.id, cached.name, cached.tracks, cached.currentIndex, cached.playOrder, cached.repeatMode);
    }

    // True when the track arrays link to a playlist that can be expanded into its tracks
    static boolean hasSavedPlaylist(Context context) {
        // One playlist link among the entries is enough.
        for (String file : context.getResources().getStringArray(R.array.Audio112214_track_files)) {
            if (PlaylistBuilder.isPlaylistLink(file)) {
                return true;
            }
        }
        return false;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getFolderPath() {
        return name;
    }

    public final List<AudioItem> getTracks() {
        return tracks;
    }

    public final int size() {
        return tracks.size();
    }

    public final boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public final AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public final String getTrackKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getPath() : null;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public final AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public final int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSame(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfPath(String path) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan that returns -1 when the index is not in the order, as with a currentIndex of
     * -1.
     */
    private int positionOf(int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    // Moves to the next track in play order; false when there is none to move to
    public final boolean advance(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return false;
        }
        // When a track ends under ONE_TRACK, the index stays and true is returned; a MANUAL skip
        // moves on as usual.
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, positionOf gives -1, so next is 0 and the first track in play
        // order is chosen.
        int next = positionOf(currentIndex) + 1;
        // Past the end, only ALL_TRACKS wraps to position 0. For example, order {2,0,1} with
        // current 1 gives next 3, which wraps to index 2.
        if (next >= order.length) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            next = 0;
        }
        currentIndex = order[next];
        return true;
    }

    // Moves to the previous track in play order; false when there is none to move to
    public final boolean previous() {
        if (tracks.isEmpty()) {
            return false;
        }
        // With no current track, previous is -2, which wraps to the last position under ALL_TRACKS
        // or returns false otherwise.
        int previous = positionOf(currentIndex) - 1;
        if (previous < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            previous = order.length - 1;
        }
        currentIndex = order[previous];
        return true;
    }

    public final PlayOrder getPlayOrder() {
        return playOrder;
    }

    public final void setPlayOrder(PlayOrder mode) {
        playOrder = mode;
        if (mode == PlayOrder.SEQUENTIAL) {
            // Builds the identity order, such as {0,1,2} for three tracks.
            order = new int[tracks.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
        }
    }

    // A new random play order that starts with the current track
    public final void reshuffle() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        if (isValidIndex(currentIndex)) {
            // remove(Integer) removes that value, whereas the plain int overload would remove the
            // element at that position.
            indexes.remove(Integer.valueOf(currentIndex));
            // With the current track first, advance goes on to the other shuffled tracks without
            // replaying it.
            indexes.add(0, currentIndex);
        }
        order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
    }

    public final RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public final void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public final PlaybackState getState() {
        return state;
    }

    public final void setState(PlaybackState state) {
        this.state = state;
    }

    public final boolean isPlayingIndex(int index) {
        // True only while the state is Playing, so a paused current track gives false.
        return index == currentIndex && state == PlaybackState.Playing;
    }

    public final boolean isCurrentPlaylist(Playlist other) {
        // Compares ids only; matches also compares the tracks.
        return other != null && id.equals(other.id);
    }

    public final boolean matches(Playlist other) {
        if (!isCurrentPlaylist(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Compares each position with isSame, so the same tracks in a different order do not
            // match.
            if (!AudioItem.isSame(tracks.get(i), other.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSameObject(Playlist other) {
        return this == other;
    }
}
