/*
 * Reads the player mode from key PLAYER_MODE in the default shared preferences, falling back to
 * STREAM when it is unset.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.preference.PreferenceManager;

final class PodcastPreferences {

    static PlayerMode getPlayerMode(Context context) {
        return PlayerMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_MODE", PlayerMode.STREAM.name()));
    }
}
