/*
 * Sets up the Gallery79669 grid screen for each test and checks its square photo cells, tapping a
 * photo, setting a photo as wallpaper, sharing through the app's FileAssetProvider, and the about
 * dialog. Context-menu choices are simulated by handing onContextItemSelected a RoboMenuItem whose
 * group selects the action and whose id is the photo position. Wallpaper cases run against a test
 * MediaStore provider that records inserted rows and a WallpaperManager shadow that counts
 * non-empty streams. The first attempt is expected to go through a chooser with
 * ACTION_ATTACH_DATA. The second, with activity resolution checked, is expected to use the
 * wallpaper service and stay busy until ACTION_WALLPAPER_CHANGED arrives.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset path of the first photo; sharing position 0 is expected to serve it at URI + PHOTO.
     */
    private static final String PHOTO = "Gallery79669/gallery_564040_450419_79669/bus_01.jpg";
    /**
     * Asset content URIs are this authority followed by the asset path, for example URI + PHOTO.
     */
    private static final String URI = "content://com.valmetro.bussumberjayatelolet.telolet.provider.FileAssetProvider/";

    private final AppHost host = new AppHost();
    /**
     * Field initialisers run in order: the activity is set up first, then its grid is looked up,
     * and then the instance block settles.
     */
    private final Gallery79669 activity = Robolectric.buildActivity(Gallery79669.class).setup().get();
    private final GridView grid = (GridView) activity.findViewById(R.id.gridview);

    {
        host.settle();
    }

    /** The media store of a device for an app that targets SDK 23: it takes a file's path in _data. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Keeps every inserted row so the test can read the _data column of the first one.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Offers no rows back; the test inspects only inserts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Appends the running row count, so the first insert returns .../1, the URI the
            // ATTACH_DATA intent is expected to carry.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's wallpaper service: Robolectric 4.18.1's own shadow names a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperService {
        /**
         * Counts only streams that had at least one byte; it is static so the test can read it
         * outside the shadow.
         */
        static int streamsSet;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Returns a WallpaperManager made by Robolectric's Shadow.newInstanceOf on every call.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            // Reading one byte is enough to tell an empty stream (read returns -1) from one with
            // data; the rest is left unread.
            if (data.read() != -1) {
                streamsSet++;
            }
        }
    }

    /**
     * Takes the next started activity, requires it to be a chooser and returns the intent wrapped
     * in its EXTRA_INTENT.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The group picks the context action and the id picks the photo; in these tests, group 1 sets
     * the wallpaper and group 3 shares.
     */
    private void select(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        host.settle();
    }

    @Test
    public void opensWithASquareCellPerPhoto() {
        // Rechecks every cell each time the condition is evaluated and returns false at the first
        // cell without a drawable.
        assertTrue(host.settleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }));
        assertEquals("Photo Gallery", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getResources().getStringArray(R.array.Gallery79669_photo_files).length, grid.getChildCount());
        // Each cell is expected to be a 76 × 76 square that matches m_galleryItemSize.
        assertEquals(76, activity.m_galleryItemSize);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            assertEquals(76, cell.getWidth());
            assertEquals(76, cell.getHeight());
            assertNotNull(cell.getDrawable());
        }
    }

    @Test
    public void tapShowsThePhoto() {
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(URI + "Gallery79669/gallery_564040_450419_79669/bus_02.jpg"), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    @Config(shadows = ShadowWallpaperService.class)
    public void setsThePhotoAsWallpaper() {
        // Registers the test provider under MediaStore's authority, so the activity's inserts land
        // in media.inserted.
        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // The saved photos go into this named folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bus Subur Jaya Telolet");
        select(1, 0);
        assertTrue(new File(folder, "wallpaper.jpg").exists());
        // The _data column must hold the absolute path of the saved file.
        assertEquals(new File(folder, "wallpaper.jpg").getAbsolutePath(), media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
        Intent attach = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), attach.getData());

        // With checkActivities(true), starting an intent that no activity resolves fails, so the
        // second attempt is expected to go through the wallpaper service instead.
        shadowOf(host.app).checkActivities(true);
        select(1, 0);
        // wallpaper.jpg already exists, so the second save is expected under the name
        // wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        // m_wallpaperBusy stays true until the WALLPAPER_CHANGED broadcast has been received and
        // settled.
        assertTrue(activity.m_wallpaperBusy);
        assertEquals(1, ShadowWallpaperService.streamsSet);
        host.app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        host.settle();
        assertFalse(activity.m_wallpaperBusy);
    }

    @Test
    public void sharesThePhotoThroughItsProvider() throws Exception {
        select(3, 0);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(URI + PHOTO), photo);
        // The provider must report image/jpeg and serve exactly the bytes of the asset.
        assertEquals("image/jpeg", activity.getContentResolver().getType(photo));
        try (InputStream served = activity.getContentResolver().openInputStream(photo);
             InputStream asset = activity.getAssets().open(PHOTO)) {
            assertArrayEquals(asset.readAllBytes(), served.readAllBytes());
        }
        try {
            // A path with no asset behind it must throw FileNotFoundException; reaching the next
            // line fails the test.
            activity.getContentResolver().openInputStream(Uri.parse(URI + "Gallery79669/none.jpg"));
            throw new AssertionError("served a path that is no asset");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aboutOpensFromTheOptionsMenu() {
        // onCreateOptionsMenu is handed ActionBarSherlock's MenuBuilder, named in full here.
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", AudioScreenTest.text(about.getWindow().getDecorView(), R.id.app_version));
    }
}
