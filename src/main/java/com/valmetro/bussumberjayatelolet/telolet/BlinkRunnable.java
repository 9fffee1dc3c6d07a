/*
 * Toggles the current-time view between visible and invisible on each run, flipping timeHidden so
 * the next run does the opposite; it does nothing while that view is null.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio112214 activity;

    BlinkRunnable(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.timeHidden) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.timeHidden = !activity.timeHidden;
        }
    }
}
