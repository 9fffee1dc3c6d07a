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
        activity.removeDialog(3);
        Audio112214.access$5000(activity);
        Audio112214.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio112214.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
