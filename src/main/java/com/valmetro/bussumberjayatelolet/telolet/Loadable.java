package com.valmetro.bussumberjayatelolet.telolet;

// A background task that the screen can cancel
public interface Loadable {
    boolean cancel(boolean mayInterruptIfRunning);
}
