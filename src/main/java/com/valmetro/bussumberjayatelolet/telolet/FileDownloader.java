/*
 * Downloads FROM_URI to TO_PATH on the IntentService worker thread, one intent after another, and
 * broadcasts each step with the URI attached. A CANCEL intent is seen first in onStartCommand on
 * the main thread, which marks the URI in a shared set. The copy loop checks that set between
 * reads. The queued CANCEL later reaches onHandleIntent and clears the mark, so a later download
 * of the same URI is not cancelled.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Downloads FROM_URI to TO_PATH and broadcasts how it goes; the CANCEL action stops a download
public class FileDownloader extends IntentService {

    private static final String PREFIX = "com.valmetro.bussumberjayatelolet.telolet.";
    private static final String CANCEL = PREFIX + "FileDownloader.action.CANCEL";

    /**
     * Synchronized because the main thread adds to it while the worker thread reads and removes.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL.equals(intent.getAction())) {
            // The mark is added before the intent is queued, so a download already running sees it
            // at its next read instead of after the queue drains.
            cancelled.add(intent.getStringExtra(PREFIX + "extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        if (CANCEL.equals(intent.getAction())) {
            // Intents are handled in order. A download queued before the cancel has therefore
            // already seen the mark and stopped, and one queued after it runs normally once the
            // mark is removed.
            cancelled.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra(PREFIX + "extra.TO_PATH");
        File file = new File(toPath);
        try {
            URLConnection connection = new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER"));
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            // Media type parameters are dropped before comparing; for example "audio/mpeg;
            // charset=x" is matched as "audio/mpeg".
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
                sendBroadcast(broadcast("ERROR", fromUri).putExtra(PREFIX + "extra.ERROR_MESSAGE", "Unacceptable MIME type: " + type));
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                return;
            }
            sendBroadcast(broadcast("DOWNLOADING", fromUri).putExtra(PREFIX + "extra.TO_PATH", toPath));
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[8 * 1024];
                int count;
                // Cancellation is checked after each 8 KB read, so a blocked read finishes before
                // the partial file is closed and deleted.
                while ((count = in.read(buffer)) != -1) {
                    if (cancelled.contains(fromUri)) {
                        out.close();
                        file.delete();
                        sendBroadcast(broadcast("CANCELLED", fromUri));
                        return;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            // AUTOPLAY is passed through from the request and defaults to false.
            sendBroadcast(broadcast("DOWNLOADED", fromUri).putExtra(PREFIX + "extra.TO_PATH", toPath)
                    .putExtra(PREFIX + "extra.AUTOPLAY", intent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false)));
        } catch (IOException e) {
            // Any I/O failure removes the partial file before ERROR is broadcast with the
            // exception text.
            file.delete();
            sendBroadcast(broadcast("ERROR", fromUri).putExtra(PREFIX + "extra.ERROR_MESSAGE", e.toString()));
        }
    }

    private Intent broadcast(String event, String fromUri) {
        Intent broadcast = new Intent(PREFIX + "FileDownloader.broadcast." + event);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(PREFIX + "extra.FROM_URI", fromUri);
        return broadcast;
    }
}
