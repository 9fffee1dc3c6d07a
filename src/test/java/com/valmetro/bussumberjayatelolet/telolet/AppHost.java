package com.valmetro.bussumberjayatelolet.telolet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app in Robolectric: each service the app starts is delivered to the real
 * service class (one instance a class, destroyed once it stops itself), bindService gets the real
 * service's binder, and the loopers run until the app is quiet. MediaPlayer is given the duration of each
 * data source, as the device's decoder would.
 */
final class AppHost {

    /**
     * Every data source reports 3000 ms, so tests can rely on a 3 s track.
     */
    static final int TRACK_MILLIS = 3000;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> bindIntents = new ArrayList<>();
    private int startId;

    AppHost() {
        // Set before the services are built, so every player they create gets the 3 s duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // The action must match the one the app binds with, because filterEquals compares the
        // action as well as the component.
        bind(new Intent("com.valmetro.bussumberjayatelolet.telolet.audio.action.START", null, app, AudioService.class));
        bind(new Intent(app, AudioCacheService.class));
    }

    // bindService with this intent connects to the real service
    private void bind(Intent intent) {
        bindIntents.add(intent);
        // Asking for the binder creates the service now.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service(intent.getComponent().getClassName()).onBind(intent));
    }

    <T extends Service> T service(Class<T> type) {
        return type.cast(service(type.getName()));
    }

    // The running instance of the service class, created at its first use
    private Service service(String name) {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                controller = Robolectric.buildService(type, new Intent(app, type)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller.get();
    }

    // Hands each intent the app started to its service and runs the main looper, until done or 10 s pass
    boolean settleUntil(BooleanSupplier done) {
        // 1000 rounds with a 10 ms pause bound the wait to about 10 s, plus the work itself.
        for (int round = 0; round < 1000; round++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (!isBind(intent)) {
                    // startId counts up across all services, as Android's does.
                    service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            pause();
        }
        return false;
    }

    // Robolectric lists the intents of bindService among the started ones
    private boolean isBind(Intent intent) {
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    // Runs until every service is done with what it was given; a service that stopped itself is destroyed
    void settle() {
        // 20 rounds with a 10 ms pause give background threads about 0.2 s to finish.
        for (int round = 0; round < 20; round++) {
            settleUntil(() -> true);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Worker loopers, such as those of IntentService threads, are idled too. Threads
                // that have ended are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // A copy of the keys, since entries are removed inside the loop.
            for (String name : new ArrayList<>(services.keySet())) {
                ServiceController<? extends Service> controller = services.get(name);
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    services.remove(name);
                    // The next intent for this class creates a new instance through service(), as
                    // Android would.
                    controller.destroy();
                }
            }
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
