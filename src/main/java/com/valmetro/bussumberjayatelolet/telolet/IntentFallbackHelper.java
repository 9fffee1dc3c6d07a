package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;
import android.widget.Toast;

// What the gallery does where no activity takes an ATTACH_DATA intent
final class IntentFallbackHelper {

    static boolean hasAttachDataSupport() {
        return true;
    }

    // No fallback screen: the gallery sets the wallpaper itself
    static boolean hasFallback() {
        return false;
    }

    static void showFallback(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
