/*
 * Removes the getting-track-info dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio112214 activity;

    TrackInfoErrorRunnable(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio112214.DLG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
