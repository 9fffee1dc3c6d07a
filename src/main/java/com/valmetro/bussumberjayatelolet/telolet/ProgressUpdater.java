/*
 * Copies the service's position to the seek bar and current-time text, then posts timeUpdater on
 * the seek bar again one second later while the service is playing, so the refresh repeats only
 * during playback.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class ProgressUpdater implements Runnable {

    final Audio112214 activity;


    ProgressUpdater(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio112214.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
                }
            }
        }
    }
}
