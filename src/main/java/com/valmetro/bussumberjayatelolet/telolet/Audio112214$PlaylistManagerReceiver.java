/*
 * Keeps the Audio112214 screen in step with the playlist manager's broadcasts. A loaded or
 * expanded playlist becomes the activity's playlist, refreshes the list and goes to the audio
 * service. A playlist that is not loaded makes the activity expand one. An error hides the
 * progress and then picks a reaction from the reported status.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Puts the playlist that Audio112214_PlaylistManager loaded or expanded in the list and the service.
 */
public class Audio112214$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The screen this receiver updates; it writes the screen's playlist field directly.
     */
    final Audio112214 activity;

    public Audio112214$PlaylistManagerReceiver(Audio112214 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
                || "com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist playlist = Audio112214_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                Audio112214.refreshList(activity, activity.getListView());
                Audio112214.updateServicePlaylist(activity, playlist);
            }
            // The progress is hidden even when getCurrentPlaylist returns null, so the indicator
            // never stays up after a load broadcast.
            activity.hideRefreshProgress();
        } else if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.ERROR".equals(action)) {
            activity.hideRefreshProgress();
            // The STATUS extra must hold a LoadError constant name; a missing or unknown name
            // makes valueOf throw here.
            LoadError status = LoadError.valueOf(intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.STATUS"));
            // The status goes through the PlaybackEnumMaps.LOAD_ERROR table by ordinal. Value 2
            // retries the expansion, and value 3 shows a toast and redraws the list. Any other
            // value leaves only the hidden progress.
            switch (PlaybackEnumMaps.LOAD_ERROR[status.ordinal()]) {
                case 2:
                    activity.expandPlaylist();
                    break;
                case 3:
                    Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                    Audio112214.refreshList(activity, activity.getListView());
                    break;
            }
        }
    }
}
