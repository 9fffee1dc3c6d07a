/*
 * Clears Audio112214's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the flag matches the dialog's visibility.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio112214 activity;


    CancelListener(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
