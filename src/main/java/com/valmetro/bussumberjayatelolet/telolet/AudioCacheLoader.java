/*
 * Runs on the IntentService worker thread. It reads the whole file as bytes, unmarshals them into
 * a Parcel and rebuilds an AudioCacheMap through its CREATOR. After a successful read, a missing
 * file or an IOException, one broadcast carries the filename and a map. The map stays empty when
 * the file is missing or reading fails before parsing.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// Reads the audio cache map from the named file; a missing file loads as an empty map
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
        Intent broadcast = new Intent("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache = new AudioCacheMap();
        try {
            DataInputStream in = new DataInputStream(openFileInput(filename));
            // Sizes the buffer to the file's length, so readFully takes the whole file in one
            // call.
            byte[] bytes = new byte[(int) getFileStreamPath(filename).length()];
            Parcel parcel = Parcel.obtain();
            try {
                in.readFully(bytes);
                parcel.unmarshall(bytes, 0, bytes.length);
                // Rewinds the parcel after unmarshall so that the CREATOR starts at the first int,
                // the entry count.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Nothing saved yet: the cache starts empty
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException changes the action from LOADED to ERROR, but a map is still attached
            // to the broadcast.
            broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUDIO_CACHE", cache);
        sendBroadcast(broadcast);
    }
}
