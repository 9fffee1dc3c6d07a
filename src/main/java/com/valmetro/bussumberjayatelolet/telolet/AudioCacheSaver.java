/*
 * Runs on the IntentService worker thread. It flattens the AudioCacheMap from the intent into a
 * Parcel and writes the marshalled bytes to the named private file, replacing its contents. It
 * then sends a SAVED or ERROR broadcast that carries the filename.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

// Writes the audio cache map to the named file
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
        // The map extra must be present, since writeToParcel is called on it without a check.
        AudioCacheMap cache = intent.getParcelableExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUDIO_CACHE");
        String event = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            event = "ERROR";
        } finally {
            // The parcel is recycled whether the write worked or not.
            parcel.recycle();
        }
        // The action suffix comes from event, so an IOException while opening, writing or closing
        // yields ERROR.
        Intent broadcast = new Intent("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast." + event);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
