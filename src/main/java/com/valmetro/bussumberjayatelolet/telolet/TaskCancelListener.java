/*
 * When the progress dialog is cancelled, cancels any running info task, clears that task and the
 * fetching item, and removes the progress dialog; with no task it does nothing.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio112214 activity;


    TaskCancelListener(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio112214.clearInfoTask(activity);
            Audio112214.clearFetchingItem(activity);
            activity.removeDialog(Audio112214.DLG_GETTING_TRACK_INFO);
        }
    }
}
