/*
 * Clears Audio112214's showingTrackInfo flag on any button click in the dialog it is attached to.
 * The which argument is ignored; CancelListener handles the cancel path.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {


    final Audio112214 activity;

    ClickDismissListener(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
