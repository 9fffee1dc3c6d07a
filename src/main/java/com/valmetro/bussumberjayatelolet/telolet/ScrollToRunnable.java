/*
 * Scrolls the given ScrollView vertically to Audio112214's trackInfoScrollY, reading that value at
 * run time rather than at construction.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    final Audio112214 activity;

    final ScrollView scrollView;


    ScrollToRunnable(Audio112214 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
