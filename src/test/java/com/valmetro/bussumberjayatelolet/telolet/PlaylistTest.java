/*
 * Unit tests for stepping through a Playlist. A helper builds a sequential playlist of numbered
 * asset tracks with a chosen current index and repeat mode. One test checks that stepping back
 * under repeat-all wraps to the last track. The other checks that a reshuffled order visits every
 * track exactly once.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaylistTest {

    /**
     * Track i gets the file "t" + i + ".wav" and the title "Track " + i. The current index and
     * repeat mode go straight to the Playlist constructor.
     */
    static Playlist playlist(int size, int current, RepeatMode repeat) {
        List<AudioItem> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            tracks.add(new AudioItem("t" + i + ".wav", "Track " + i, "", "", "", "", TrackSource.ASSET));
        }
        return new Playlist("owner", "folder", tracks, current, PlayOrder.SEQUENTIAL, repeat);
    }

    @Test
    public void repeatAllStepsBackPastTheFirstTrack() {
        // With three tracks at index 0, previous under ALL_TRACKS reports success and lands on the
        // last track, index 2.
        Playlist playlist = playlist(3, 0, RepeatMode.ALL_TRACKS);
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void reshufflePlaysEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = playlist(8, 5, RepeatMode.OFF);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.reshuffle();
        Set<Integer> played = new HashSet<>();
        played.add(playlist.getCurrentIndex());
        // The loop stops when advance returns false. HashSet.add returns false on a repeated
        // index, which fails the test, so ending with 8 entries proves each of the 8 tracks was
        // visited once, starting from index 5.
        while (playlist.advance(AdvanceReason.MANUAL)) {
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(8, played.size());
        // Index 5 was the starting point of the shuffled order, so with repeat OFF there is
        // nothing before it and previous must return false.
        playlist.setCurrentIndex(5);
        assertFalse(playlist.previous());
    }
}
