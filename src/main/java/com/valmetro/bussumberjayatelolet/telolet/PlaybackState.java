/*
 * Player states; the names travel as broadcast extras and are parsed back with valueOf.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
