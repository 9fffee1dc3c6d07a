/*
 * Player mode with the single value STREAM.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum PlayerMode {
    STREAM
}
