/*
 * Keeps an in-memory audio cache map, answers the AudioCacheStore calls by delegating to it, and
 * hands long work to other services: FileDownloader downloads files while AudioCacheSaver and
 * AudioCacheLoader write and read the map. Those services report back through broadcasts that
 * three receivers, registered in onCreate and removed in onDestroy, catch, and this service sends
 * its own AudioCache broadcasts to clients. Switching to another cache file goes through
 * requestLoad, which saves the loaded file first and parks the new name in pendingLoadFile until
 * the save completes. After onDestroy the map is null and every delegating method returns its
 * default.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Name of the cache file currently held in memory; empty means none, and requestLoad then
     * loads directly instead of saving first.
     */
    String loadedFile = "";
    /**
     * File waiting to be loaded once the save of loadedFile finishes; cleared when loadCache
     * starts it or when it equals loadedFile.
     */
    String pendingLoadFile = "";

    /**
     * Null only after onDestroy, so every delegating method below checks it before use.
     */
    AudioCacheStore cache = new AudioCacheMap();

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    private final Handler handler = new Handler();

    /**
     * loadCache drops a request whose name equals this, so a second request for a file already
     * being loaded starts nothing; onCreate and onDestroy reset it to empty.
     */
    String loadingFile;
    boolean loading;
    String savingFile;

    boolean saving;

    /**
     * A client or listener object that will be notified when the state of the cache is changed/updated.
     */
    CacheListener listener;

    /**
     * Schedules saving of the cache map to persistent storage
     *
     * @param filename The name of the file of cache map to end up in
     */
    private void saveCache(final String filename) {
        // Null or empty names and a released cache make this a no-op, so onDestroy with no loaded
        // file saves nothing.
        if (filename != null && filename.length() > 0 && cache != null) {
            // A repeat request for the file already being saved is ignored rather than starting a
            // second saver.
            if (!filename.equals(savingFile)) {
                Intent saverIntent = new Intent(this, AudioCacheSaver.class);
                // The whole map travels in the intent, so the cache must be an AudioCacheMap here
                // or the cast throws.
                saverIntent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                saverIntent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
                // State is set before startService so any request arriving meanwhile already sees
                // the save in flight.
                saving = true;
                savingFile = filename;
                startService(saverIntent);
            }
        }
    }


    /**
     * Broadcasts an event for audio cache saved to storage
     *
     * @param filename The name of the file of cache map end up in
     */
    final void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }


    /**
     * Broadcasts an event for audio cache loaded from storage
     *
     * @param filename The name of the file of cache map loaded from
     */
    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    /**
     * Error broadcasts put the name under the FILE extra, not FILENAME as the saved, loaded and
     * cancelled broadcasts do, so receivers must read that key.
     */
    final void broadcastErrorFile(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILE", filename);
        sendBroadcast(broadcast);
    }

    /**
     * Schedules loading of the cache map from persistent storage
     *
     * @param filename The name of the file of cache map to load from
     */
    final void loadCache(String filename) {
        // Same guards as saveCache: an empty name, a released cache or a load already running for
        // this name starts nothing.
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(loadingFile)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME", filename);
                loading = true;
                loadingFile = filename;
                startService(loaderIntent);
                // Starting the pending file clears it so it is not still treated as waiting to be
                // loaded.
                if (filename.equals(pendingLoadFile)) {
                    pendingLoadFile = "";
                }
            }
        }
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        // Without a cache the caller gets CacheItem.empty() instead of null.
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setProgressAndStatus(String fromUri, int progress, DownloadStatus status) {
        if (cache != null) {
            cache.setProgressAndStatus(fromUri, progress, status);
        }
    }

    @Override
    public final void setStatus(String fromUri, DownloadStatus status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String toPath) {
        if (cache != null) {
            cache.setFilePath(fromUri, toPath);
        }
    }

    final void broadcastDownloading(final String fromUri, final String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH", toPath);
        sendBroadcast(broadcast);
    }

    final void broadcastErrorMessage(final String fromUri, final String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * Sends an ERROR broadcast with an empty FILE extra for failures not tied to one file.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name, so receivers rebuild it with DownloadStatus.valueOf.
     */
    final void broadcastStatusChange(final String fromUri, DownloadStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.STATUS", status.name());
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoPlay) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH", toPath);
        broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", autoPlay);
        sendBroadcast(broadcast);
    }

    @Override
    public final void setAvailable(String fromUri, boolean available) {
        if (cache != null) {
            cache.setAvailable(fromUri, available);
        }
    }

    @Override
    public final boolean contains(String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cache != null ? cache.isCached(fromUri) : false;
    }


    @Override
    public final DownloadStatus getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : DownloadStatus.NONE;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getFileName(String fromUri) {
        return cache != null ? cache.getFileName(fromUri) : "";
    }

    @Override
    public final String generateFileName(final String fromUri) {
        return cache != null ? cache.generateFileName(fromUri) : "";
    }

    /**
     * Request to load cache from storage. Will cause save of current cache (if there is any) and release of current cache before loading.
     *
     * @param filename The filename to load cache from.
     */
    public final void requestLoad(final String filename) {
        // Example: with loadedFile "a.dat", requesting "b.dat" sets pendingLoadFile to "b.dat" and
        // saves "a.dat"; requesting "a.dat" again only clears the pending name; with loadedFile
        // empty, "b.dat" loads at once.
        if (filename != null && filename.length() > 0) {
            if (loadedFile != null && loadedFile.length() != 0) {
                if (!filename.equals(loadedFile)) {
                    pendingLoadFile = filename;
                    saveCache(loadedFile);
                    // LoadCache is scheduled in onReceive of saverReceiver as result of SAVED broadcast.
                } else {
                    pendingLoadFile = "";
                }
            } else {
                loadCache(filename);
            }
        }
    }

    final void broadcastDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Only a QUEUED or DOWNLOADING item is cancelled; for any other status, or a missing cache or
     * empty URI, nothing is sent.
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }
        DownloadStatus ds = cache.getStatus(fromUri);
        if (ds == DownloadStatus.QUEUED || ds == DownloadStatus.DOWNLOADING) {
            // The downloader does the actual cancelling, and its CANCELLED broadcast reaches
            // downloaderReceiver, which listens for it.
            Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    /**
     * Returns true once the item is cached, even when deletion is still running in the background
     * or the stored path is empty, so true means the request was accepted, not that the file is
     * gone.
     */
    public final boolean deleteCache(String fromUri) {

        if (cache == null || fromUri == null || fromUri.length() <= 0 || !cache.isCached(fromUri)) {
            return false;
        }

        String toPath = cache.getFilePath(fromUri);

        if (toPath != null && toPath.length() > 0) {
            File toDel = new File(toPath);
            // A file already missing needs no delete task: the entry is marked unavailable and
            // READY at once.
            if (!toDel.exists()) {
                cache.setAvailable(fromUri, false);
                cache.setStatus(fromUri, DownloadStatus.READY);
            } else {
                // An existing file is deleted off the calling thread; DeleteCallback gets the URI
                // and path to update the entry when the task ends.
                FileDeleteTask deleter = new FileDeleteTask(new DeleteCallback(this, fromUri, toPath));
                deleter.execute(toPath);
            }
        }

        return true;
    }

    /**
     * Returns false for a missing cache, an empty URI or no network; true when the file is already
     * present or a download was handed to FileDownloader.
     */
    public final boolean download(final String fromUri, boolean overwrite, final boolean autoPlay) {

        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        // Without overwrite, a cached entry whose file still exists is reported as
        // ALREADY_IN_CACHE and nothing is downloaded; if the file has vanished the code falls
        // through and downloads it again.
        if (!overwrite && cache.isCached(fromUri)) {
            final String toPath = cache.getFilePath(fromUri);
            File file = new File(toPath);
            if (file.exists()) {
                cache.setStatus(fromUri, DownloadStatus.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
                broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH", toPath);
                broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", autoPlay);
                sendBroadcast(broadcast);
                return true;
            }
        }

        // The network check comes after the cache shortcut, so a cached file can still be served
        // offline, and a failed check leaves the item's status unchanged.
        if (!NetworkChecker.isAvailable()) {
            return false;
        }

        // The item is marked QUEUED and given a path before the downloader starts, so the status
        // and file path are already set while the download runs.
        cache.setStatus(fromUri, DownloadStatus.QUEUED);
        // Creates the cache directory, including parents, so the downloader can write into it on
        // first use.
        new File(cache.getCacheDirPath()).mkdirs();
        final String toPath = cache.generateFileName(fromUri);
        cache.setFilePath(fromUri, toPath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", fromUri);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TO_PATH", cache.getFilePath(fromUri));
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", autoPlay);
        // The downloader is always told not to overwrite; the overwrite argument only decides
        // whether the cached-file shortcut above is skipped.
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.OVERWRITE", false);
        // A text/html reply is refused even though it matches no audio type, so an error page is
        // not stored as audio.
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.valmetro.bussumberjayatelolet.telolet.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        startService(intent);

        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        // Each action maps to one of the public operations; their return values are discarded
        // here.
        if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.START")) {
        } else if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.SAVE_CACHE")) {

            String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A missing or empty name falls back to the default cache file, and the same
                // default is used for loading.
                filename = "com.valmetro.bussumberjayatelolet.telolet_cache.dat";
            }

            saveCache(filename);

        } else if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.LOAD_CACHE")) {

            String filename = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.valmetro.bussumberjayatelolet.telolet_cache.dat";
            }

            // Loading from a command goes straight to loadCache, without the save-first step that
            // requestLoad performs.
            loadCache(filename);

        } else if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.DOWNLOAD")) {
            String fromUrl = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.valmetro.bussumberjayatelolet.telolet.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", false);

            download(fromUrl, overwrite, autoPlay);

        } else if (action.equals("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI");
            deleteCache(fromUri);
        }

        // START_NOT_STICKY keeps Android from restarting the service with a null intent after it
        // is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    // Only this app can send to the receiver: below Android 13 through its own signature permission
    static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the system flag alone keeps other apps out; the null scheduler makes
        // onReceive run on the main thread in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, "com.valmetro.bussumberjayatelolet.telolet.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }

    @Override
    public void onCreate() {

        // A released or EMPTY map is replaced with a fresh one before the listener is attached.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Map changes are passed to the service through ServiceCacheListener.
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only if it is absent, so a second onCreate on
        // the same instance does not register it twice.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(this, downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(this, saverReceiver, intentFilter);
                // Save state starts clear, so the first save request of any filename is accepted.
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.valmetro.bussumberjayatelolet.telolet.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(this, loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered and their in-flight state cleared first, so a saver or loader
        // result arriving after this point is no longer handled by this instance.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // The loaded map is handed to the saver one last time; the save still runs after this
        // service is gone, but its SAVED broadcast goes unheard here.
        saveCache(loadedFile);

        if (cache != null) {
            cache.setListener(null);
        }


        // Dropping the map makes every AudioCacheStore method return its empty default from now
        // on.
        cache = null;

    }

}
