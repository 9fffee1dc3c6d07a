/*
 * Plays the current item of the Playlist given through setPlaylist, holding at most one
 * MediaPlayer at a time. Commands arrive as start intents named by the ACTION prefix.
 * onStartCommand moves the playlist's index and calls playCurrent, which releases the old player,
 * broadcasts the track and title, sets the data source and prepares asynchronously. The
 * MediaPlayer callbacks then start playback, advance at the end, or stop on error. Every state
 * change passes through setState, which copies the state into the playlist and broadcasts
 * STATE_CHANGED; bound clients read position, duration and state through the public getters.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

// Plays the tracks of a playlist with MediaPlayer and broadcasts what it does
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String ACTION = "com.valmetro.bussumberjayatelolet.telolet.audio.action.";
    private static final String BROADCAST = "com.valmetro.bussumberjayatelolet.telolet.broadcast.";
    private static final String EXTRA = "com.valmetro.bussumberjayatelolet.telolet.extra.";

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Written only by setState, so the playlist and the broadcast receivers always see the same
     * value as this field.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * When this is false, a finished track stops playback unless the repeat mode is ONE_TRACK;
     * resetTrack turns it back on.
     */
    private boolean autoAdvance = true;

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPrevAction() {
        return ACTION + "PREV";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent. The action then stays null, no branch matches, and
        // the call only returns START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // A missing extra gives -1. Only an index the playlist accepts moves it; otherwise a
            // playlist with no current item is advanced once, so PLAY on a fresh playlist starts
            // its first track.
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            if (playlist != null && playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
            } else if (playlist != null && playlist.getCurrentItem() == null) {
                playlist.advance(AdvanceReason.MANUAL);
            }
            // Resumes instead of restarting only while paused on the same item. For example, PLAY
            // while paused on track 3 continues from the paused position, but PLAY with index 5
            // restarts through playCurrent.
            if (state == PlaybackState.Paused && AudioItem.isSame(currentItem, getPlaylistItem())) {
                player.start();
                setState(PlaybackState.Playing);
            } else {
                playCurrent();
            }
        } else if (getPauseAction().equals(action)) {
            // Pause acts only from Playing; in Preparing or Stopped it is ignored.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action)) {
            if (playlist != null) {
                playlist.previous();
                playCurrent();
            }
        } else if (getNextAction().equals(action)) {
            // With no playlist, or when advance returns false, playback stops instead of replaying
            // the old track.
            if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
                playCurrent();
            } else {
                stop();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private AudioItem getPlaylistItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    // Starts the playlist's current track from its beginning
    private void playCurrent() {
        // The old player is released first, so its callbacks can no longer fire and only one
        // MediaPlayer holds decoder resources.
        releasePlayer();
        currentItem = getPlaylistItem();
        if (currentItem == null) {
            setState(PlaybackState.Stopped);
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // playlist is non-null here, because getPlaylistItem returned an item.
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "TEXT", currentItem.getTitle()));
        try {
            if (currentItem.isAsset()) {
                // Assets are resolved under the playlist's folder. An AssetFileDescriptor
                // describes a region of a file, so its start offset and length must be passed
                // along with the descriptor.
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolderPath() + "/" + currentItem.getPath());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(currentItem.getPath());
            }
            // Preparing is set before prepareAsync, so isActive reports true while the service
            // waits for onPrepared.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        // The state is sent by name, so a receiver can rebuild it with PlaybackState.valueOf.
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()));
    }

    private void broadcast(Intent intent) {
        // An intent's categories must all appear in a receiver's filter, so listeners must declare
        // CATEGORY_DEFAULT to get these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    // Repeat One plays the track again; else, with auto-advance on, the next one in play order
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Short-circuit order matters. With auto-advance off and repeat OFF, the playlist is never
        // asked and playback stops. Otherwise advance with TRACK_ENDED picks the next track, and
        // false ends playback.
        if ((autoAdvance || playlist.getRepeatMode() == RepeatMode.ONE_TRACK)
                && playlist.advance(AdvanceReason.TRACK_ENDED)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        String title = currentItem != null ? currentItem.getTitle() : "";
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "TEXT", title));
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards and trigger an advance.
        return true;
    }

    // Auto-advance is on again
    public void resetTrack() {
        autoAdvance = true;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public void seekTo(int millis) {
        // Seeks and queries act only in Playing or Paused, the states in which the player has been
        // prepared.
        if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
            player.seekTo(millis);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "POSITION", millis));
        }
    }

    public int getPosition() {
        // -1 means there is no prepared track; getDuration uses the same rule.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
                ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
                ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isActive() {
        // Unlike isPlaying, this also counts Preparing as active.
        return state == PlaybackState.Playing || state == PlaybackState.Preparing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean hasCurrentTrack() {
        // Stays false after a stop, even though currentItem keeps the last item.
        return currentItem != null && state != PlaybackState.Stopped;
    }

    public String getCurrentTitle() {
        return hasCurrentTrack() ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public AudioItem getCurrentItem() {
        return hasCurrentTrack() ? currentItem : null;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    // Gives the playlist handed in the state of the player
    public void applyPlaylist() {
        if (playlist != null) {
            playlist.setState(state);
        }
    }

    public void setClientTag(boolean clientTag) {
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist, this reports OFF, and getPlayOrder reports SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }
}
