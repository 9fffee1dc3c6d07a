/*
 * Sends intents to Audio112214_PlaylistManager and checks the playlist it publishes through its
 * static current-playlist holder, the broadcasts Robolectric recorded, and the files it writes.
 * EXPAND builds a list from four resource arrays and saves it on request; SAVE and LOAD write and
 * read a named file, and LOAD honours an optional maximum age; CANCEL makes later load and expand
 * work report cancellation. PlaylistBuilder.expand is tested on its own against .m3u and .pls
 * links from a LoopbackServer. The Audio112214 screen is checked to adopt an expanded list and to
 * request expansion when loading fails.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Actions and broadcasts use this screen-specific prefix, while extras use EXTRA, which lacks
     * the Audio112214 segment.
     */
    private static final String PREFIX = "com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.";
    private static final String EXTRA = "com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.";
    private static final String FOLDER = "Audio112214/playlist_564040_450419_112214";

    private final AppHost host = new AppHost();

    /**
     * Every request carries a FILENAME extra, even a null one, as the LOAD error case uses.
     */
    private Intent intent(String action, String filename) {
        return new Intent(PREFIX + "action." + action, null, host.app, Audio112214_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", filename);
    }

    /**
     * EXPAND names the four Audio112214 arrays by resource id and tells the manager whether to
     * save the result to saved.dat afterwards.
     */
    private Intent expand(boolean save) {
        return intent("EXPAND", "saved.dat").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio112214_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio112214_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio112214_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio112214_track_types);
    }

    // The last broadcast the manager sent
    private Intent lastBroadcast() {
        // Throws IndexOutOfBoundsException if nothing has been broadcast.
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Built with 2, ALL_TRACKS and SHUFFLE; the expanded list is expected to report index 2 and
     * keep the same modes.
     */
    private Playlist oldPlaylist() {
        return new PlaylistBuilder(host.app).withName(FOLDER).withContext(host.app).with(2)
                .with(RepeatMode.ALL_TRACKS).with(PlayOrder.SHUFFLE).withOwner(Audio112214.class.getName()).build();
    }

    @Test
    public void expandBuildsThePlaylistFromTheArraysAndSavesIt() {
        Audio112214_PlaylistManager.setCurrentPlaylist(oldPlaylist());
        host.app.startService(expand(true));
        host.settle();
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains(PREFIX + "broadcast.PLAYLIST_EXPANDED"));
        // PLAYLIST_EXPANDED may appear anywhere among the broadcasts, but PLAYLIST_SAVED must be
        // the last one.
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        Playlist expanded = Audio112214_PlaylistManager.getCurrentPlaylist();
        // Three tracks, one per array entry, with Om Telolet Om second.
        assertEquals(3, expanded.size());
        assertEquals("Om Telolet Om", expanded.getItem(1).getTitle());
        assertEquals(2, expanded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, expanded.getPlayOrder());
        // getFileStreamPath resolves saved.dat inside the app's private files directory.
        assertTrue(host.app.getFileStreamPath("saved.dat").exists());
    }

    @Test
    public void playlistLinksBecomeTheTracksTheyList() throws Exception {
        try (LoopbackServer server = new LoopbackServer()
                .serve("/horns.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:3,Horn A\nhttp://h/a.mp3\n\nhttp://h/b.mp3\n".getBytes(), 0)
                .serve("/radio.pls", "audio/x-scpls", "[playlist]\nFile1=http://r/live\nTitle1=Radio\nNumberOfEntries=1\n".getBytes(), 0)) {
            Playlist playlist = new PlaylistBuilder("id", FOLDER).expand(
                    new String[] {server.url("/horns.m3u"), server.url("/radio.pls"), "telolet_om.wav"},
                    new String[] {"Horns", "Radio FM", "Om"}, new String[] {"d1", "d2", "d3"},
                    new String[] {"REMOTE_FILE", "LIVE_STREAM", "ASSET"}).build();
            // Four tracks result: two from the M3U, one from the PLS, plus the asset. Entries with
            // their own title keep it (Horn A, Radio), while one without takes the link's title
            // (Horns); the REMOTE_FILE entry is downloadable and the LIVE_STREAM one is live.
            assertEquals(4, playlist.size());
            assertEquals("Horn A", playlist.getItem(0).getTitle());
            assertEquals("http://h/b.mp3", playlist.getItem(1).getPath());
            assertEquals("Horns", playlist.getItem(1).getTitle());
            assertTrue(playlist.getItem(1).isDownloadable());
            assertEquals("http://r/live", playlist.getItem(2).getPath());
            assertEquals("Radio", playlist.getItem(2).getTitle());
            assertTrue(playlist.getItem(2).getSource().isLive());
            assertTrue(playlist.getItem(3).isAsset());
        }
    }

    @Test
    public void loadGivesTheSavedPlaylistBackWhileItIsFresh() throws Exception {
        Playlist saved = new PlaylistBuilder(host.app).withName(FOLDER).withContext(host.app).with(1)
                .with(RepeatMode.ONE_TRACK).withOwner(Audio112214.class.getName()).build();
        Audio112214_PlaylistManager.setCurrentPlaylist(saved);
        host.app.startService(intent("SAVE", "saved.dat"));
        host.settle();
        // With the holder cleared, the LOAD below is the only way the saved list can come back.
        Audio112214_PlaylistManager.setCurrentPlaylist(null);

        host.app.startService(intent("LOAD", "saved.dat"));
        host.settle();
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Audio112214_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.matches(saved));
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());

        // Sleeping 5 ms makes the file older than the 1 ms MAX_AGE_MILLISECS, so LOAD reports
        // STALE.
        Thread.sleep(5);
        host.app.startService(intent("LOAD", "saved.dat").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        host.settle();
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // A missing file gives NOT_FOUND; a null name gives ERROR_LOADING under the ERROR action.
        host.app.startService(intent("LOAD", "absent.dat"));
        host.settle();
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        host.app.startService(intent("LOAD", null));
        host.settle();
        assertEquals(PREFIX + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aFailedExpansionIsToldInAToast() {
        // An Audio112214 screen is set up before the failed EXPAND, and the toast is expected
        // after settling.
        Robolectric.buildActivity(Audio112214.class).setup();
        Audio112214_PlaylistManager.setCurrentPlaylist(null);
        host.app.startService(expand(false));
        host.settle();
        assertEquals(host.app.getString(R.string.unable_to_expand_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsLoadingAndExpanding() {
        // onStartCommand delivers CANCEL immediately, and onHandleIntent is then called directly
        // for each job, so LOAD and then EXPAND both see the cancelled state.
        Audio112214_PlaylistManager manager = Robolectric.buildService(Audio112214_PlaylistManager.class).create().get();
        manager.onStartCommand(intent("CANCEL", null), 0, 1);
        manager.onHandleIntent(intent("LOAD", "saved.dat"));
        assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        Audio112214_PlaylistManager.setCurrentPlaylist(oldPlaylist());
        manager.onHandleIntent(expand(false));
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void screenTakesTheNewPlaylistKeepingThePlayingTrack() {
        Audio112214 activity = Robolectric.buildActivity(Audio112214.class).setup().get();
        host.settle();
        activity.getListView().performItemClick(null, 0, 0);
        host.settle();
        List<AudioItem> reversed = new ArrayList<>(activity.playlist.getTracks());
        Collections.reverse(reversed);
        // The same tracks in reverse order with index -1. After the broadcast, the screen must
        // adopt this list and set its index to where the playing row 0 now sits: 2 of 3.
        Playlist expanded = new Playlist(Audio112214.class.getName(), FOLDER, reversed, -1, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        Audio112214_PlaylistManager.setCurrentPlaylist(expanded);
        host.app.sendBroadcast(new Intent(PREFIX + "broadcast.PLAYLIST_EXPANDED"));
        host.settle();
        assertSame(expanded, activity.playlist);
        // text1 of the list's first row now shows what used to be the last track.
        assertEquals("Telolet Subur Jaya", AudioScreenTest.text(activity.getListView(), android.R.id.text1));
        assertSame(expanded, host.service(AudioService.class).getPlaylist());
        assertEquals(2, expanded.getCurrentIndex());

        // PLAYLIST_NOT_LOADED is expected to make the screen start an EXPAND request; idling the
        // main looper delivers the broadcast before the check.
        host.app.sendBroadcast(new Intent(PREFIX + "broadcast.PLAYLIST_NOT_LOADED"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PREFIX + "action.EXPAND", shadowOf(host.app).getNextStartedService().getAction());
    }
}
