package com.valmetro.bussumberjayatelolet.telolet;

final class TrackLoadedRunnable implements Runnable {

    final Audio112214 activity;
    final AudioItem item;
    final TrackInfo info;


    TrackLoadedRunnable(Audio112214 activity, AudioItem item, TrackInfo info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio112214.applyTrackInfo(activity, item, info);
        Audio112214.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio112214.isNewHtml(activity, item.getPath());
    }
}
