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
        Audio112214.access$4000();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio112214.access$6800(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist service_playlist = activity.audioService.getPlaylist();

            if (service_playlist == null || service_playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setClientTag(Audio112214.access$4800());
            } else {
                if (activity.playlist.matches(service_playlist)) {
                    activity.playlist = service_playlist;
                    activity.audioService.applyPlaylist();
                    activity.audioService.setClientTag(Audio112214.access$4800());
                    Audio112214.access$4800();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(service_playlist);
                    }
                }
            }
            Audio112214.access$4800();
            if (activity.needsListRefresh) {
                Audio112214.access$7600(activity);
                Audio112214.access$7700(activity);
            }
        }
        Audio112214.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
