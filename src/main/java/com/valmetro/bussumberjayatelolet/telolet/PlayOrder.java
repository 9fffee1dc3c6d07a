/*
 * Whether Playlist plays tracks in list order or in a shuffled order.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
