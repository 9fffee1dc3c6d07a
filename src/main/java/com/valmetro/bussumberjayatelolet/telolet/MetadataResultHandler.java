/*
 * Receives loaded metadata for an item and shows it in the track-info dialog, after closing the
 * progress dialog and clearing the fetching item.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class MetadataResultHandler implements MetadataListener {

    final Audio112214 activity;

    final AudioItem item;

    MetadataResultHandler(Audio112214 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        activity.removeDialog(Audio112214.DLG_GETTING_TRACK_INFO);
        Audio112214.clearFetchingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result counts as no metadata, so artist, album and year are set to empty strings
        // instead of keeping values from an earlier track.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio112214.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The info task is cleared only after every field is set and just before the dialog is
        // shown.
        Audio112214.clearInfoTask(activity);
        activity.showDialog(Audio112214.DLG_TRACK_INFO);
    }
}
