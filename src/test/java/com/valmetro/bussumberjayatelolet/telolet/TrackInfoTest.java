/*
 * Robolectric tests of the track information dialog that group 6 of the long-press menu opens on
 * Audio112214. Two static helpers, also used by RingtoneShareTest, choose a menu item and replace
 * the screen's playlist with given tracks. Each test waits through AppHost until the screen
 * reports the dialog showing, then reads texts from the latest dialog's views. The cases cover a
 * bundled sound, live streams whose status page a LoopbackServer serves, a remote file whose
 * metadata is planted in Robolectric's retriever shadow, and cancelling or closing dialogs.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private final AppHost host = new AppHost();
    private final Audio112214 activity = Robolectric.buildActivity(Audio112214.class).setup().get();

    // Chooses an item of a row's long-press menu
    static void selectContextItem(Audio112214 activity, int group, int position) {
        // The row position becomes the item id and the action becomes the group id.
        // onContextItemSelected is called directly, so no menu is built and no long press happens.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
    }

    // Puts these tracks in the screen's list
    static void showTracks(Audio112214 activity, AudioItem... tracks) {
        // The owner is the screen's class name and the folder is the bundled asset folder.
        // refreshList then rebuilds the list view from this playlist.
        activity.playlist = new Playlist(Audio112214.class.getName(), "Audio112214/playlist_564040_450419_112214",
                Arrays.asList(tracks), -1, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        Audio112214.refreshList(activity, activity.getListView());
    }

    private View trackInfo(int position) {
        selectContextItem(activity, 6, position);
        // The assertion fails if settling ends before the screen reports the dialog showing.
        assertTrue(host.settleUntil(() -> activity.showingTrackInfo));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String text(View dialog, int id) {
        return AudioScreenTest.text(dialog, id);
    }

    @Test
    public void bundledSoundShowsItsTitleAndDescription() {
        View dialog = trackInfo(0);
        assertEquals("Telolet Basuri", text(dialog, R.id.title_text));
        assertEquals("The Basuri horn of the Subur Jaya bus.", text(dialog, R.id.description_text));
        // A bundled sound has no artist or year, so those rows stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
    }

    /**
     * Presses the positive button, then removes managed dialog 2 so the next opening builds it,
     * and its contents, again.
     */
    private void closeTrackInfo() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Android prepares a managed dialog each time it shows it, Robolectric only when it creates it
        activity.removeDialog(2);
    }

    @Test
    public void liveStreamShowsItsServerStatus() throws Exception {
        // The good page holds comma-separated status fields; the bad page has none. From
        // "12,1,30,100,7,128,Song A, live" the dialog shows 12 listeners, peak 30, max 100, 7
        // unique and 128 kbps. Everything after the sixth comma stays together as the song, "Song
        // A, live".
        try (LoopbackServer server = new LoopbackServer()
                .serve("/7.html", "text/html", "<html><body>12,1,30,100,7,128,Song A, live</body></html>".getBytes(), 0);
             LoopbackServer bad = new LoopbackServer().serve("/7.html", "text/html", "<html>offline</html>".getBytes(), 0)) {
            showTracks(activity, new AudioItem(server.url("/;stream"), "Telolet FM", "Live horns", "", "", "", TrackSource.LIVE_STREAM),
                    new AudioItem(bad.url("/"), "Bad FM", "Down", "", "", "", TrackSource.LIVE_STREAM));
            View dialog = trackInfo(0);
            // The stream's title and the current song are joined by a blank line.
            assertEquals("Telolet FM\n\nSong A, live", text(dialog, R.id.title_text));
            assertEquals("Server is online\nListeners: 12 (7 unique)\nPeak listeners: 30\nMax listeners: 100\nBitrate: 128 kbps",
                    text(dialog, R.id.shoutcast_text));
            closeTrackInfo();

            // When the status page cannot be read, the dialog falls back to the track's own title
            // and description and hides the status text.
            dialog = trackInfo(1);
            assertEquals("Bad FM", text(dialog, R.id.title_text));
            assertEquals("Down", text(dialog, R.id.description_text));
            assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
            closeTrackInfo();
            // Opening row 1 a second time makes no new request: the bad server counts only one
            // hit.
            trackInfo(1);
            assertEquals(1, bad.hits.get());
        }
    }

    @Test
    public void remoteFileShowsItsMetadata() {
        String url = "http://127.0.0.1:9/horn.mp3";
        // The retriever shadow answers for a data source built from the same URL and no headers,
        // so the metadata needs no server.
        DataSource source = DataSource.toDataSource(url, Collections.emptyMap());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Subur Jaya");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Horns");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        showTracks(activity, new AudioItem(url, "", "", "", "", "", TrackSource.REMOTE_FILE));
        View dialog = trackInfo(0);
        // An empty title is shown as "(no title)". The year heading turns visible because a year
        // is present.
        assertEquals("(no title)", text(dialog, R.id.title_text));
        assertEquals("Subur Jaya", text(dialog, R.id.artist_text));
        assertEquals("Horns", text(dialog, R.id.album_text));
        assertEquals("2016", text(dialog, R.id.year_text));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.year_heading).getVisibility());
    }

    @Test
    public void dialogsCloseAndFallBack() throws Exception {
        // The status page is served with a delay, so the info task is still running when its
        // progress dialog is cancelled.
        try (LoopbackServer server = new LoopbackServer().serve("/7.html", "text/html", "1,1,1,1,1,1,A".getBytes(), 1000)) {
            showTracks(activity, new AudioItem(server.url("/"), "Slow FM", "", "", "", "", TrackSource.LIVE_STREAM),
                    new AudioItem("missing.wav", "Missing", "Gone", "", "", "", TrackSource.ASSET));
            selectContextItem(activity, 6, 0);
            // infoTask is read right after the selection, while the slow fetch is still in
            // progress.
            SaveTask slow = (SaveTask) activity.infoTask;
            Dialog progress = ShadowDialog.getLatestDialog();
            progress.cancel();
            assertTrue(host.settleUntil(() -> slow.getStatus() == AsyncTask.Status.FINISHED));
            // The extra settle lets the finished task's follow-up run. The screen must then show
            // no info and hold no task.
            host.settle();
            assertFalse(activity.showingTrackInfo);
            assertNull(activity.infoTask);

            // A missing asset falls back to the track's title and description from the playlist.
            View dialog = trackInfo(1);
            assertEquals("Missing", text(dialog, R.id.title_text));
            assertEquals("Gone", text(dialog, R.id.description_text));
            // After closing, the screen's flag is cleared and the dialog is no longer showing.
            closeTrackInfo();
            assertFalse(activity.showingTrackInfo);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

}
