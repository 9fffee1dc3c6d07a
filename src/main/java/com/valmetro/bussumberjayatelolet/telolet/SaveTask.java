/*
 * Fetches the status page of a stream's server on a background thread. doInBackground returns
 * either a parsed TrackInfo or a negative error code as a plain Object. onPostExecute dispatches
 * on that type to the listener. Cancelling clears the listener, so no callback arrives afterwards.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// Reads a live stream server's status page /7.html and hands the stream's TrackInfo on
public final class SaveTask extends AsyncTask implements Loadable {

    static final int ERROR_NO_CONNECTION = -1;
    static final int ERROR_UNREADABLE_PAGE = -3;

    private TrackInfoListener listener;
    private String uri;

    public SaveTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    // The line "current,status,peak,max,unique,bitrate,song title", or null when it can't be read
    static TrackInfo parse(String page) {
        // Tags are stripped first. The split limit of 7 keeps commas inside the title:
        // "<body>12,1,30,100,9,128,Artist, Song</body>" gives the title "Artist, Song".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new TrackInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        uri = (String) objects[0];
        String page;
        try {
            URLConnection connection = new URL(new URL(uri), "/7.html").openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Each timeout is 10 s, so an unreachable server ends as ERROR_NO_CONNECTION instead
            // of blocking the task.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                page = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return ERROR_NO_CONNECTION;
        }
        TrackInfo info = parse(page);
        // A parse failure becomes ERROR_UNREADABLE_PAGE, boxed as an Integer for onPostExecute.
        return info != null ? info : ERROR_UNREADABLE_PAGE;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        if (this.isCancelled() || listener == null) {
            return;
        }
        if (o instanceof TrackInfo) {
            listener.onTrackInfo((TrackInfo) o);
        } else {
            // After the error code, the listener also gets an empty TrackInfo, so a display of old
            // stream data is cleared.
            listener.onError(uri, (Integer) o);
            listener.onTrackInfo(TrackInfo.empty());
        }
    }
}
