/*
 * Exercises playback on the Audio112214 screen against the AudioService that host returns: row
 * taps, transport buttons, the seek bar, shuffle and repeat toggles, what happens when a track
 * ends, the ends of the list, and a failing source. Time moves by idling the main looper for a set
 * number of milliseconds and then settling, so positions, blinking and track ends follow
 * AppHost.TRACK_MILLIS. Some cases swap in the shipped playlist with a chosen repeat mode; others
 * start AudioService directly with its play, previous or next action.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static com.valmetro.bussumberjayatelolet.telolet.AudioScreenTest.optionsMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final AppHost host = new AppHost();
    private final Audio112214 activity = Robolectric.buildActivity(Audio112214.class).setup().get();
    /**
     * After each UI action, the assertions read the state of this service.
     */
    private final AudioService service = host.service(AudioService.class);

    {
        host.settle();
    }

    /**
     * Advances the main looper's clock, runs whatever fell due, then settles; elapse(1100) is what
     * makes time_current read 0:01.
     */
    private void elapse(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    private void tapRow(int position) {
        ListView list = activity.getListView();
        // Passing the child view, its position and the same number as the id mimics a real tap on
        // that row.
        list.performItemClick(list.getChildAt(position), position, position);
        host.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return AudioScreenTest.text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The list built from the Audio112214 playlist folder with the requested repeat mode.
     */
    private Playlist shippedPlaylist(RepeatMode repeat) {
        return new PlaylistBuilder(host.app).withName("Audio112214/playlist_564040_450419_112214")
                .withContext(host.app).withRepeatMode(repeat).build();
    }

    @Test
    public void tappingARowPlaysThatSoundOnce() {
        tapRow(1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Om Telolet Om", service.getCurrentItem().getTitle());
        assertEquals("Om Telolet Om", text(R.id.track_title));
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // The seek bar's maximum is the track length in milliseconds.
        assertEquals(AppHost.TRACK_MILLIS, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        elapse(1100);
        assertEquals("0:01", text(R.id.time_current));
        // After 3.1 s in all, the track has ended, and with this test's settings playback stops
        // rather than moving on.
        elapse(2000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void transportButtonsDriveTheService() {
        click(R.id.play);
        // Play with nothing chosen starts at index 0; one full track later the title is Om Telolet
        // Om, the track at row 1.
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        elapse(AppHost.TRACK_MILLIS + 100);
        assertEquals("Om Telolet Om", service.getCurrentTitle());

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        View time = activity.findViewById(R.id.time_current);
        // While paused, the current time blinks, so its visibility differs between 600 ms and 1100
        // ms after the pause.
        elapse(600);
        int blinked = time.getVisibility();
        elapse(500);
        assertNotEquals(blinked, time.getVisibility());
        // The position is kept while paused, and resuming must not go back before it.
        int paused = service.getPosition();
        assertTrue(paused > 0);
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.getPosition() >= paused);

        click(R.id.next);
        assertEquals("Telolet Subur Jaya", service.getCurrentTitle());
        click(R.id.prev);
        assertEquals("Om Telolet Om", service.getCurrentTitle());
        assertEquals(PlaybackState.Playing, service.getState());

        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.stop));
        host.settle();
        assertEquals(PlaybackState.Stopped, service.getState());

        // With the shipped list and repeat off, next is expected to move activity.playlist to
        // index 2 without starting playback.
        service.setPlaylist(shippedPlaylist(RepeatMode.OFF));
        click(R.id.next);
        assertEquals(2, activity.playlist.getCurrentIndex());
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() {
        tapRow(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the registered listener directly with fromUser set to true, as a drag would, so
        // the service seeks to 2000 ms and the label reads 0:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        host.settle();
        assertEquals(2000, service.getPosition());
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void shuffleIsToggledSavedAndFollowedByTheService() {
        // The shuffle box toggles the mode and shows a toast; assertSame then checks that the
        // activity and the service hold one Playlist object.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertSame(activity.playlist, service.getPlaylist());

        MenuBuilder menu = optionsMenu(activity);
        // The menu items set the play order directly; choosing on again must restore the
        // shuffle-on drawable.
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        // A freshly built activity reads SHUFFLE back, which shows the choice was saved.
        Audio112214 restarted = Robolectric.buildActivity(Audio112214.class).setup().get();
        assertEquals(PlayOrder.SHUFFLE, restarted.playlist.getPlayOrder());
    }

    @Test
    public void repeatCyclesAndIsSaved() {
        // Each tap moves one step through OFF → ONE_TRACK → ALL_TRACKS → OFF, and each step shows
        // its own toast.
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating current sound", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all sounds", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());

        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        // A newly built activity reports ALL_TRACKS, which shows the menu choice was saved too.
        assertEquals(RepeatMode.ALL_TRACKS, Robolectric.buildActivity(Audio112214.class).setup().get().getRepeatMode());
    }

    // Plays the shipped list's track from its beginning, then lets it end
    private void playToTheEnd(RepeatMode repeat, int index, boolean autoAdvance) {
        // The list, the reset and the auto-advance flag are set before the play intent is sent, so
        // they apply to the track it starts; TRACK_INDEX picks the starting row.
        service.setPlaylist(shippedPlaylist(repeat));
        service.resetTrack();
        service.setAutoAdvance(autoAdvance);
        host.app.startService(new Intent(service.getPlayAction(), null, host.app, AudioService.class)
                .putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TRACK_INDEX", index));
        host.settle();
        elapse(AppHost.TRACK_MILLIS + 100);
    }

    @Test
    public void trackEndFollowsRepeatModeAndAutoAdvance() {
        // Expected cases: OFF without auto-advance stops; ONE_TRACK replays index 1; OFF with
        // auto-advance goes from 0 to 1; ALL_TRACKS wraps from 2 to 0; OFF at the last index, 2,
        // stops even with auto-advance.
        playToTheEnd(RepeatMode.OFF, 0, false);
        assertEquals(PlaybackState.Stopped, service.getState());
        playToTheEnd(RepeatMode.ONE_TRACK, 1, false);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        playToTheEnd(RepeatMode.OFF, 0, true);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        playToTheEnd(RepeatMode.ALL_TRACKS, 2, true);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        playToTheEnd(RepeatMode.OFF, 2, true);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void prevAtTheFirstRestartsItAndNextAtTheLastStops() {
        tapRow(0);
        // At index 0, previous keeps index 0 and keeps playing.
        host.app.startService(new Intent(service.getPrevAction(), null, host.app, AudioService.class));
        host.settle();
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        tapRow(2);
        // At the last index, 2, next stays on 2 and stops playback.
        host.app.startService(new Intent(service.getNextAction(), null, host.app, AudioService.class));
        host.settle();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aFailingSourceBroadcastsAnErrorShownInAToast() {
        String url = "http://127.0.0.1:9/missing.mp3";
        // ShadowMediaPlayer throws the given IOException when this URL is set as a data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url, Collections.emptyMap()), new IOException("no"));
        // The list becomes an asset plus the failing remote file. Row 0 plays first, then row 1,
        // whose failure must stop playback and show the error toast while its title stays on
        // screen.
        TrackInfoTest.showTracks(activity, new AudioItem("telolet_om.wav", "Om", "", "", "", "", TrackSource.ASSET),
                new AudioItem(url, "Missing", "", "", "", "", TrackSource.REMOTE_FILE));
        host.settle();
        tapRow(0);
        tapRow(1);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("Unable to play this track", ShadowToast.getTextOfLatestToast());
        assertEquals("Missing", text(R.id.track_title));
    }
}
