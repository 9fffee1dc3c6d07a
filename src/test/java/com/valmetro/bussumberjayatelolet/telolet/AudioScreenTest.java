/*
 * Builds the Audio112214 screen with Robolectric and checks what it shows: the track list filled
 * from the track-titles array, the player bar before anything plays, shuffle and repeat indicators
 * taken from saved preferences, the options menu and its about dialog, and state kept across
 * recreation. The static helpers text() and optionsMenu() are also used by the other tests in the
 * package. Each test sets up the activity and calls host.settle() before asserting.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {

    private final AppHost host = new AppHost();

    /**
     * Reads the text of a TextView found under any root, such as an activity's decor view or a
     * dialog's window; a view with that id that is not a TextView fails with ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs both create and prepare on an ActionBarSherlock MenuBuilder, so checked states set
     * while preparing are in place before items are looked up.
     */
    static MenuBuilder optionsMenu(Audio112214 activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensWithTheTracksAndThePlayerBar() {
        // The preferences are committed before the activity is built, so its setup reads SHUFFLE
        // and ALL_TRACKS, and the indicators checked below must reflect them.
        host.app.getSharedPreferences("com.valmetro.bussumberjayatelolet.telolet.AudioActivity", 0).edit()
                .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
        Audio112214 activity = Robolectric.buildActivity(Audio112214.class).setup().get();
        host.settle();

        ListView list = activity.getListView();
        String[] titles = activity.getResources().getStringArray(R.array.Audio112214_track_titles);
        // Expects one list child per title, in the same order as R.array.Audio112214_track_titles.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals("Telolet Sounds", activity.getSupportActionBar().getTitle());
        // Before anything plays, only the play button is visible, both times read 0:00 and the
        // seek bar is disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("0:00", text(activity.getWindow().getDecorView(), R.id.time_current));
        assertEquals("0:00", text(activity.getWindow().getDecorView(), R.id.time_total));
        assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
        // getCreatedFromResId tells which drawable resource the indicator image was loaded from.
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(
                ((ImageView) activity.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(
                ((ImageView) activity.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void optionsMenuHoldsItsItemsAndOpensAbout() {
        Audio112214 activity = Robolectric.buildActivity(Audio112214.class).setup().get();
        host.settle();
        MenuBuilder menu = optionsMenu(activity);
        for (int id : new int[] {R.id.share, R.id.stop, R.id.shuffle_mode, R.id.repeat_mode, R.id.goto_current_track, R.id.about}) {
            assertNotNull(menu.findItem(id));
        }
        // This screen's menu must not contain refresh; this test writes no preferences and expects
        // both off items to be checked.
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());

        // With no track chosen, goto_current_track shows the no_current_track toast. After row 2
        // is tapped, the same item selects that row and shows no toast; toasts are reset in
        // between so the count covers only the second call.
        activity.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // A null view is enough here: position 2 and id 2 identify the row.
        activity.getListView().performItemClick(null, 2, 2);
        host.settle();
        ShadowToast.reset();
        activity.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        View root = about.getWindow().getDecorView();
        // The about fields are read from the dialog's own window, not from the activity's.
        assertEquals("Version 1.0", text(root, R.id.app_version));
        assertEquals("Developed by sampledev", text(root, R.id.app_developer));
        assertEquals("Build 4.6.2/336", text(root, R.id.build_version));
        assertEquals("Copyright © 2016", text(root, R.id.copyright));
    }

    @Test
    public void recreatingKeepsTheSavedState() {
        ActivityController<Audio112214> controller = Robolectric.buildActivity(Audio112214.class).setup();
        host.settle();
        Audio112214 activity = controller.get();
        // The title is set by hand, and the track-info dialog is opened through
        // TrackInfoTest.selectContextItem with 6 and 1; the test then waits for showingTrackInfo.
        activity.setTrackTitle("Telolet Om");
        TrackInfoTest.selectContextItem(activity, 6, 1);
        host.settleUntil(() -> activity.showingTrackInfo);

        // recreate() rebuilds the activity from its saved state. The flag and the open dialog must
        // survive it; the dialog must show "Om Telolet Om" while the screen keeps the hand-set
        // "Telolet Om".
        Audio112214 recreated = controller.recreate().get();
        host.settle();
        assertTrue(recreated.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Om Telolet Om", text(dialog.getWindow().getDecorView(), R.id.title_text));
        assertEquals("Telolet Om", text(recreated.getWindow().getDecorView(), R.id.track_title));
    }
}
