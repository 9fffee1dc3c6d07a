/*
 * Feature switches; isWallpaperDisabled always returns false here.
 */
package com.valmetro.bussumberjayatelolet.telolet;

final class FeatureFlags {

    static boolean isWallpaperDisabled() {
        return false;
    }
}
