/*
 * Update modes; AUTOMATIC is the only constant declared.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum UpdateMode {
    AUTOMATIC
}
