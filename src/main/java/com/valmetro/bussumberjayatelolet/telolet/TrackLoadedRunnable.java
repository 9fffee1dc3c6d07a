/*
 * Closes the progress dialog, applies the fetched info for the item to the activity, resets the
 * track-info scroll, sets showingTrackInfo and then shows the track-info dialog.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class TrackLoadedRunnable implements Runnable {

    final Audio112214 activity;
    final AudioItem item;
    final TrackInfo info;


    TrackLoadedRunnable(Audio112214 activity, AudioItem item, TrackInfo info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio112214.DLG_GETTING_TRACK_INFO);
        Audio112214.applyTrackInfo(activity, item, info);
        Audio112214.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio112214.DLG_TRACK_INFO);
    }
}
