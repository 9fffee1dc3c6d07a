// Stand-in for the analytics service's switch: the analytics service is not rebuilt, so it is never enabled.
package com.valmetro.bussumberjayatelolet.telolet;

final class Analytics {

    static boolean isEnabled() {
        return false;
    }
}
