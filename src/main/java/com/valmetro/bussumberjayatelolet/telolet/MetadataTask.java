/*
 * Reads tag metadata from an asset file descriptor on a background thread and passes a
 * TrackMetadata to a listener on the main thread. doInBackground casts its first argument to
 * AssetFileDescriptor and extracts title, artist, album, year, duration and genre. onPostExecute
 * delivers the result only if the task was not cancelled and the listener is still set. Cancelling
 * nulls the listener, so a cancelled task never reaches it.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements Loadable {

    private MetadataListener listener;

    public MetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... trackFd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A null descriptor skips extraction and falls through to TrackMetadata.empty().
        if (trackFd[0] != null) {
            try {
                retriever.setDataSource(trackFd[0].getFileDescriptor(),
                        trackFd[0].getStartOffset(), trackFd[0].getLength());
                // The artist falls back to the album artist tag when the artist tag is null. When
                // it is present, the retriever is queried for it twice.
                return new TrackMetadataBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                != null ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever
                                .METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException iae) {
                // Any extraction failure is logged and then falls through to the empty metadata
                // return, so callers never receive an exception.
                iae.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Running release in finally frees the retriever on every path, including the
                    // successful return from inside the try block.
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Only objects[0] is read, so callers must pass the descriptor as the first execute
        // argument.
        return extractMetadata((AssetFileDescriptor) objects[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        TrackMetadata metadata = (TrackMetadata) o;
        // The isCancelled check covers a cancel that arrives after the background work has already
        // finished.
        if (!this.isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
