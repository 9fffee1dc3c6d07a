/*
 * Handles one request at a time on the IntentService worker. It opens the item from assets or its
 * URL and picks the public folder for the requested sound type. It then writes the sound and a
 * MediaStore row describing it. From Android Q on, the row is inserted first and the copy goes
 * through its content URI; earlier versions write the file directly and then insert the row with
 * its path. A resulting URI becomes the type's default sound, and one broadcast always reports the
 * outcome.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Copies a bundled or remote sound to the public folder of its type and makes it that type's default sound
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra means TYPE_RINGTONE.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The result starts as ERROR. It turns into RINGTONE_SET only when an insert yields a URI,
        // so an I/O failure and a null insert both report ERROR.
        Intent result = new Intent(PREFIX + "ERROR");
        try {
            // Any type other than alarm or notification uses the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // Takes the last path segment for both assets and URLs; for example "sounds/horn.mp3"
            // gives "horn.mp3".
            String name = new File(item.getPath()).getName();
            InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getPath()) : new URL(item.getPath()).openStream();
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                // The MIME type is guessed from the file name's extension.
                values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
                // For each of the three known types, exactly one of these flags is true.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: MediaStore places the file in the folder and the copy goes through it
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        copy(in, getContentResolver().openOutputStream(uri));
                    }
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(directory);
                    // The result is ignored; a folder that already exists is fine.
                    dir.mkdirs();
                    File file = new File(dir, name);
                    copy(in, new FileOutputStream(file));
                    // Before Q, the row must point at the written file through its absolute path.
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result.setAction(PREFIX + "RINGTONE_SET");
                }
            } finally {
                // Only the input is closed here, because copy closes the output itself.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // The broadcast is sent in every outcome that gets this far, and carries the type so the
        // receiver knows which sound it concerns.
        sendBroadcast(result);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
