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

    static Playlist playlist(int size, int current, RepeatMode repeat) {
        List<AudioItem> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            tracks.add(new AudioItem("t" + i + ".wav", "Track " + i, "", "", "", "", TrackSource.ASSET));
        }
        return new Playlist("owner", "folder", tracks, current, PlayOrder.SEQUENTIAL, repeat);
    }

    @Test
    public void formatsTimes() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }

    @Test
    public void validIndexesAreThoseOfTheTracks() {
        Playlist playlist = playlist(3, -1, RepeatMode.OFF);
        assertFalse(playlist.isValidIndex(-1));
        assertTrue(playlist.isValidIndex(0));
        assertTrue(playlist.isValidIndex(2));
        assertFalse(playlist.isValidIndex(3));
    }

    @Test
    public void repeatOffStopsAtBothEnds() {
        Playlist playlist = playlist(3, 2, RepeatMode.OFF);
        assertFalse(playlist.advance(AdvanceReason.MANUAL));
        assertFalse(playlist.advance(AdvanceReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.advance(AdvanceReason.TRACK_ENDED));
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void repeatOneStaysOnTheEndedTrackOnly() {
        Playlist playlist = playlist(3, 2, RepeatMode.ONE_TRACK);
        assertTrue(playlist.advance(AdvanceReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());
        assertFalse(playlist.advance(AdvanceReason.MANUAL));
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertTrue(playlist.advance(AdvanceReason.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void repeatAllWrapsAtBothEnds() {
        Playlist playlist = playlist(3, 2, RepeatMode.ALL_TRACKS);
        assertTrue(playlist.advance(AdvanceReason.TRACK_ENDED));
        assertEquals(0, playlist.getCurrentIndex());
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
        while (playlist.advance(AdvanceReason.MANUAL)) {
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(8, played.size());
        playlist.setCurrentIndex(5);
        assertFalse(playlist.previous());
    }
}
