/*
 * Robolectric tests of the long-press actions on a track row of the Audio112214 screen: setting a
 * sound as ringtone, notification or alarm sound, and sharing it. Each test chooses a menu item
 * through TrackInfoTest.selectContextItem and lets AppHost settle pending work. It then reads the
 * outcome back from RingtoneManager's default URIs, the content resolver, the latest toast or the
 * started share intent. Remote sounds come from a LoopbackServer.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {

    private final AppHost host = new AppHost();
    private final ActivityController<Audio112214> screen = Robolectric.buildActivity(Audio112214.class).setup();
    private final Audio112214 activity = screen.get();

    {
        // Field initializers run in textual order before this block, so the screen is already set
        // up when storage is marked mounted. The settle then drains whatever the setup queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.settle();
    }

    /**
     * The group picks the action and the position picks the row. As these tests use it, group 1 is
     * ringtone, 2 notification, 3 alarm and 4 share. Settling afterwards lets any background copy
     * finish before the assertions run.
     */
    private void select(int group, int position) {
        TrackInfoTest.selectContextItem(activity, group, position);
        host.settle();
    }

    @Test
    public void setsABundledSoundAsTheRingtone() throws Exception {
        select(1, 0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI must resolve to a media row whose file path contains a
        // Ringtones folder and whose IS_RINGTONE flag is 1.
        try (Cursor row = activity.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)).contains("/Ringtones/telolet_basuri"));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        }
        // The bundled asset and the bytes behind the ringtone URI must match exactly, which shows
        // the sound was copied whole.
        try (InputStream asset = activity.getAssets().open("Audio112214/playlist_564040_450419_112214/telolet_basuri.wav");
             InputStream copy = activity.getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
        assertEquals("The sound is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsARemoteSoundAsTheNotificationSound() throws Exception {
        byte[] sound = "RIFF remote horn".getBytes();
        // The server closes as soon as select returns, so the download has to complete within
        // select's settle.
        try (LoopbackServer server = new LoopbackServer().serve("/horn.wav", "audio/x-wav", sound, 0)) {
            TrackInfoTest.showTracks(activity, new AudioItem(server.url("/horn.wav"), "Horn", "", "", "", "", TrackSource.REMOTE_FILE));
            select(2, 0);
        }
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream copy = activity.getContentResolver().openInputStream(notification)) {
            assertArrayEquals(sound, copy.readAllBytes());
        }
    }

    @Test
    public void errorsAreToldInToasts() {
        // With storage unmounted, the notification action fails with a toast naming the cause.
        // Storage is mounted again so the later cases reach their own checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(2, 0);
        assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Setting the phone type to NONE makes the ringtone action refuse with its own message.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        select(1, 0);
        assertEquals("This device can't use a ringtone", ShadowToast.getTextOfLatestToast());

        TrackInfoTest.showTracks(activity, new AudioItem("http://127.0.0.1:9/", "Live", "", "", "", "", TrackSource.LIVE_STREAM),
                new AudioItem("missing.wav", "Missing", "", "", "", "", TrackSource.ASSET));
        // On the alarm action, the live-stream row is refused because of its type. The missing
        // asset fails with the general message instead.
        select(3, 0);
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
        select(3, 1);
        assertEquals("Unable to set the sound as alarm sound", ShadowToast.getTextOfLatestToast());
    }

    private String sharedText() {
        // Each call pops the next started activity from the application shadow, so every call
        // consumes one share intent.
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    // The intent that the action bar's ShareActionProvider holds, in ActionBarSherlock's package-private model
    private Intent providerIntent() throws Exception {
        // Both lookups need setAccessible because the class is package-private. The model is
        // fetched under the history file name share_history.xml.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, activity, "share_history.xml");
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(model);
    }

    @Test
    public void sharesTheTrack() throws Exception {
        // Sharing row 0 from its long-press menu sends its title followed by its file name.
        select(4, 0);
        assertEquals("Listening to Telolet Basuri telolet_basuri.wav", sharedText());
        // Using the options-menu share before any row is played sends a general text that names no
        // track.
        activity.onOptionsItemSelected(AudioScreenTest.optionsMenu(activity).findItem(R.id.share));
        assertEquals("Listening to Bus Subur Jaya Telolet", sharedText());
        // Clicking row 1 makes it the current track. Both the action bar provider's intent and the
        // menu share then name telolet_om.wav.
        activity.getListView().performItemClick(null, 1, 1);
        host.settle();
        assertEquals("Listening to Om Telolet Om telolet_om.wav", providerIntent().getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(AudioScreenTest.optionsMenu(activity).findItem(R.id.share));
        assertEquals("Listening to Om Telolet Om telolet_om.wav", sharedText());
        // After the activity is recreated, the provider intent still names the same track.
        screen.recreate();
        host.settle();
        assertEquals("Listening to Om Telolet Om telolet_om.wav", providerIntent().getStringExtra(Intent.EXTRA_TEXT));
    }
}
