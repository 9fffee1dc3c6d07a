/*
 * Checks connectivity by scanning the device's network interfaces.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

final class NetworkChecker {

    // True while a network interface other than loopback is up
    static boolean isAvailable() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (network.isUp() && !network.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A SocketException is printed and treated as no network, so the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
