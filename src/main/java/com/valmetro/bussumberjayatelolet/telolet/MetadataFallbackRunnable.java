/*
 * Shows the track-info dialog using only the item's own title and description, after closing the
 * progress dialog and clearing the fetching item and info task. Artist, album, year and shoutcast
 * are set to empty strings so no values from an earlier track remain.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class MetadataFallbackRunnable implements Runnable {

    final Audio112214 activity;
    final AudioItem item;


    MetadataFallbackRunnable(Audio112214 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio112214.DLG_GETTING_TRACK_INFO);
        Audio112214.clearFetchingItem(activity);
        Audio112214.clearInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio112214.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio112214.DLG_TRACK_INFO);
    }
}
