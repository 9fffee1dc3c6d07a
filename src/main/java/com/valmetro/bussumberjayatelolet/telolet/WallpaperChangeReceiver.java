package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The wallpaper was changed: no change started by the gallery is pending any more
final class WallpaperChangeReceiver extends BroadcastReceiver {

    final Gallery79669 activity;

    WallpaperChangeReceiver(Gallery79669 activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.m_wallpaperBusy = false;
    }
}
