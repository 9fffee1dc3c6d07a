package com.valmetro.bussumberjayatelolet.telolet;

import android.os.Handler;

// Runs the given runnable every delayMillis while running: the paused time blinks
final class ProgressHider implements Runnable {

    final Handler handler = new Handler();
    final Runnable runnable = this;
    final long delayMillis = 500L;
    boolean running;
    private final Runnable blink;

    ProgressHider(Runnable blink) {
        this.blink = blink;
    }

    @Override
    public final void run() {
        if (running) {
            blink.run();
            handler.postDelayed(runnable, delayMillis);
        }
    }
}
