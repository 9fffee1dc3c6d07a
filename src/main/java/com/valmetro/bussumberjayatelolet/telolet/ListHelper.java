package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;

final class ListHelper {

    // The screen's title, as the manifest labels it
    final String getTitle(Activity activity, String kind) {
        return activity.getTitle().toString();
    }
}
