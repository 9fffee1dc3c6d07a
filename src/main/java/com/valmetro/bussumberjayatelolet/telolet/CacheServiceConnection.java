/*
 * On connect, takes the cache service from the binder, marks it bound and asks it to load one
 * named data file; on disconnect, clears the bound flag and the activity's load task.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio112214 activity;

    CacheServiceConnection(Audio112214 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio112214_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio112214.clearLoadTask(activity);
    }
}
