/*
 * Snapshots a Playlist's fields with a timestamp and writes or reads them as a Data stream of a
 * long, ints and modified-UTF strings. load must read the fields in exactly the order that write
 * writes them. The volatile state lets another thread cancel a running load: the track loop stops,
 * and the state stays CANCELLED instead of becoming DONE.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// A playlist as it is saved to and loaded from a file
final class CachedPlaylist {

    volatile TaskState state = TaskState.PENDING;
    long timestamp;
    String id = "";
    String name = "";
    List<AudioItem> tracks = new ArrayList<>();
    int currentIndex = -1;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;

    CachedPlaylist() {
    }

    CachedPlaylist(Playlist playlist) {
        timestamp = System.currentTimeMillis();
        id = playlist.getId();
        name = playlist.getName();
        // Copies the track list, so later changes to the playlist's list do not reach the
        // snapshot.
        tracks = new ArrayList<>(playlist.getTracks());
        currentIndex = playlist.getCurrentIndex();
        playOrder = playlist.getPlayOrder();
        repeatMode = playlist.getRepeatMode();
    }

    final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    final void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            timestamp = in.readLong();
            id = in.readUTF();
            name = in.readUTF();
            currentIndex = in.readInt();
            playOrder = PlayOrder.valueOf(in.readUTF());
            repeatMode = RepeatMode.valueOf(in.readUTF());
            int count = in.readInt();
            tracks = new ArrayList<>();
            // Checks for a cancel before each track, so a cancelled load keeps a partial list.
            for (int i = 0; i < count && !isCancelled(); i++) {
                tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
                        in.readUTF(), TrackSource.valueOf(in.readUTF())));
            }
            // Only a load that is still RUNNING becomes DONE, so a CANCELLED state set meanwhile
            // is kept.
            if (state == TaskState.RUNNING) {
                state = TaskState.DONE;
            }
        } catch (IOException e) {
            // A read error sets ERROR and is rethrown to the caller; the finally block still
            // closes the stream.
            state = TaskState.ERROR;
            throw e;
        } finally {
            in.close();
        }
    }

    /**
     * writeUTF throws on a null string or on one longer than 65535 encoded bytes, so every
     * AudioItem field must be non-null and short enough.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
        out.writeUTF(id);
        out.writeUTF(name);
        out.writeInt(currentIndex);
        out.writeUTF(playOrder.name());
        out.writeUTF(repeatMode.name());
        out.writeInt(tracks.size());
        for (AudioItem item : tracks) {
            out.writeUTF(item.getPath());
            out.writeUTF(item.getTitle());
            out.writeUTF(item.getDescription());
            out.writeUTF(item.getArtist());
            out.writeUTF(item.getAlbum());
            out.writeUTF(item.getYear());
            out.writeUTF(item.getSource().name());
        }
    }
}
