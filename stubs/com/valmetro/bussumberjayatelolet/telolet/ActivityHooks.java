// Stand-in for the ad service's activity hooks: the ad service is not rebuilt, so no banner is placed
// in contentLayout and the lifecycle calls do nothing; it lets the screens run.
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;
import android.widget.LinearLayout;

final class ActivityHooks {

    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void notifyRestart() {
    }
}
