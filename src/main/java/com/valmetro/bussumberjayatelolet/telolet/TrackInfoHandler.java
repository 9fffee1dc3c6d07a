/*
 * Forwards track info for an item to the activity and records some failures.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class TrackInfoHandler implements TrackInfoListener {

    final Audio112214 activity;
    final AudioItem item;

    TrackInfoHandler(Audio112214 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audio112214.deliverTrackInfo(activity, item, trackInfo);
    }

    /**
     * Only the no-connection and unreadable-page errors are recorded, by storing the uri in
     * lastBad7Html; any other code is ignored, and no error is shown to the user here.
     */
    @Override
    public final void onError(String uri, int error) {
        switch (error) {
            case SaveTask.ERROR_NO_CONNECTION:
            case SaveTask.ERROR_UNREADABLE_PAGE:
                activity.lastBad7Html = uri;
                return;
            default:
                return;
        }
    }
}
