/*
 * Fetches a remote file's tags off the main thread. doInBackground takes the URL as its first
 * argument and reads the tags with MediaMetadataRetriever into a TrackMetadata. onPostExecute then
 * hands the result to the listener unless the task was cancelled. A RuntimeException while reading
 * yields TrackMetadata.empty() instead of a failure.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

// Reads the metadata of a remote file by its URL
public final class PlaylistLoadTask extends AsyncTask implements Loadable {

    private MetadataListener listener;

    public PlaylistLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The URL is opened with an empty header map.
            retriever.setDataSource((String) objects[0], new HashMap<String, String>());
            // extractMetadata gives null for a tag the file lacks, so the matching field of the
            // result is null.
            return new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success and the
                // failure path.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means no callback can arrive after a cancel.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        // A cancel after doInBackground finishes still suppresses delivery.
        if (!this.isCancelled() && listener != null) {
            listener.onMetadataLoaded((TrackMetadata) o);
        }
    }
}
