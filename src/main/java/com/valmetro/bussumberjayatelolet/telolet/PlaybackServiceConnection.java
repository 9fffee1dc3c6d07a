/*
 * Wires the activity to the playback service once it is bound: stores the service, refreshes the
 * controls, starts blinking if playback is paused and reconciles the activity's playlist with the
 * one the service holds. It ends by updating the mode indicators and invalidating the options
 * menu. On disconnect only the connected flag is cleared, and audioService keeps its last value.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    final Audio112214 activity;

    PlaybackServiceConnection(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio112214.startBlinking(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();

            // A missing or empty service playlist takes the activity's list, which is then
            // applied.
            if (service_playlist == null || service_playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setClientTag(Audio112214.isDebugBuild());
            } else {
                // When the lists match, the activity adopts the service's instance so both hold
                // the same object and the adapter shows it; when they differ, neither side is
                // changed.
                if (activity.playlist.matches(service_playlist)) {
                    activity.playlist = service_playlist;
                    activity.audioService.applyPlaylist();
                    activity.audioService.setClientTag(Audio112214.isDebugBuild());
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(service_playlist);
                    }
                }
            }
            // The refresh flag is cleared right after playFirstTrack, so this step runs once per
            // pending refresh.
            if (activity.needsListRefresh) {
                Audio112214.playFirstTrack(activity);
                Audio112214.clearListRefresh(activity);
            }
        }
        Audio112214.updateModeIndicators(activity);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
