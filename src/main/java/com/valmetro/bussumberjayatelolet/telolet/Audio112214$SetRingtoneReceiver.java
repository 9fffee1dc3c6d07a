/*
 * Turns the result of a SetRingtoneService request into a long toast that names the sound type.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.Toast;

/**
 * Shows in a toast whether SetRingtoneService set the sound.
 */
public class Audio112214$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio112214 activity;

    public Audio112214$SetRingtoneReceiver(Audio112214 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a type extra, the message names the ringtone type.
        int type = intent.getIntExtra("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        // Any action other than RINGTONE_SET counts as a failure, so every other broadcast shows
        // the "unable to set" text.
        boolean set = "com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.RINGTONE_SET".equals(intent.getAction());
        String message = activity.getString(set ? R.string.sound_is_set : R.string.unable_to_set_sound,
                activity.getTypeLabel(type));
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
