package com.valmetro.bussumberjayatelolet.telolet;

import org.robolectric.fakes.RoboMenuItem;

public class TrackInfoTest {

    // Chooses an item of a row's long-press menu
    static void selectContextItem(Audio112214 activity, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
    }
}
