/*
 * Handed to bound clients, this gives back the Service it was created with, so they can call that
 * service directly.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Service;
import android.os.Binder;

public final class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return service;
    }
}
