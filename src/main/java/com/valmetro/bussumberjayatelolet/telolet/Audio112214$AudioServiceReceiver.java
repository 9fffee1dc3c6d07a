/*
 * Updates the Audio112214 screen from five broadcast actions: playback state, now-playing text,
 * position, track change and error. Each action is matched by its full string, and any other
 * action is ignored. The state and track-change branches end by calling notifyDataSetChanged on
 * the list adapter, so the rows are redrawn. The position branch moves the seek bar and rewrites
 * the time text.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Keeps the player bar and the list in step with the broadcasts of AudioService.
 */
public class Audio112214$AudioServiceReceiver extends BroadcastReceiver {

    final Audio112214 activity;

    public Audio112214$AudioServiceReceiver(Audio112214 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.valmetro.bussumberjayatelolet.telolet.broadcast.STATE_CHANGED".equals(action)) {
            // Enum.valueOf throws if the extra is missing or does not name a PlaybackState
            // constant.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.STATE"));
            if (activity.seekBar != null) {
                // Removes any pending timeUpdater run from the seek bar before the controls are
                // redrawn for the new state.
                activity.seekBar.removeCallbacks(activity.timeUpdater);
            }
            activity.updatePlaybackControls();
            // Paused starts the blinking; every other state stops it.
            if (state == PlaybackState.Paused) {
                Audio112214.startBlinking(activity);
            } else {
                Audio112214.stopBlinking(activity);
            }
            // Only Stopped resets the seek bar; Paused keeps its position and only blinks.
            if (state == PlaybackState.Stopped) {
                Audio112214.resetSeekBar(activity);
                Audio112214.refreshPlayPauseButtons(activity, false);
            }
            refreshRows();
        } else if ("com.valmetro.bussumberjayatelolet.telolet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            activity.setTrackTitle(intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TEXT"));
        } else if ("com.valmetro.bussumberjayatelolet.telolet.broadcast.POSITION_CHANGED".equals(action)) {
            // A missing position extra reads as 0, which moves the bar and the time text back to
            // the start.
            int position = intent.getIntExtra("com.valmetro.bussumberjayatelolet.telolet.extra.POSITION", 0);
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position);
            }
            activity.setCurrentTimeText(Audio112214.formatTime(position));
        } else if ("com.valmetro.bussumberjayatelolet.telolet.broadcast.TRACK_CHANGED".equals(action)) {
            refreshRows();
            // A track change rebuilds the options menu as well as redrawing the rows.
            activity.supportInvalidateOptionsMenu();
        } else if ("com.valmetro.bussumberjayatelolet.telolet.broadcast.ERROR".equals(action)) {
            // The toast is shown only when canShowErrors allows it.
            if (Audio112214.canShowErrors()) {
                Toast.makeText(activity, R.string.error_playing_track, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when the screen has no list adapter yet.
     */
    private void refreshRows() {
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
