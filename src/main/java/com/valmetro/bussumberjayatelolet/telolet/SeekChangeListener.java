/*
 * Handles seek bar changes made by the user: it seeks the activity's audio service and updates the
 * current time label. Touch start and stop are ignored.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio112214 activity;

    SeekChangeListener(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is skipped. With no audio service, even the time label is left
        // unchanged.
        if (fromUser && activity.audioService != null) {
            // Outside playlist playback, no seek is issued, but the label still follows the thumb.
            if (activity.isPlayingFromPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(Audio112214.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
