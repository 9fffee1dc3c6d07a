// Stand-in for the analytics service's screen tracking: the analytics service is not rebuilt, so nothing is sent.
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;

final class AnalyticsHelper {

    static void trackActivity(Activity activity) {
    }
}
