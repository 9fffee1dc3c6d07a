package com.valmetro.bussumberjayatelolet.telolet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    /**
     * Every action, extra and broadcast name used here starts with this prefix; for example, the
     * download action is PREFIX + "AudioCache.action.DOWNLOAD".
     */
    private static final String PREFIX = "com.valmetro.bussumberjayatelolet.telolet.";

    private final AppHost host = new AppHost();
    /**
     * The tests start intents through host.app and then read state through this instance, so they
     * rely on both reaching the same service.
     */
    private final AudioCacheService cache = host.service(AudioCacheService.class);
    /**
     * 300 × 1024 = 307,200 bytes, which LoopbackServer writes as 300 one-kilobyte chunks.
     */
    private final byte[] sound = new byte[300 * 1024];

    {
        // With every byte set to 7, a file of the right length that was left zero-filled would
        // fail the assertArrayEquals check.
        Arrays.fill(sound, (byte) 7);
    }

    /**
     * Builds an explicit intent for AudioCacheService, puts value under the named extra and always
     * adds AUTOPLAY=true; start("DELETE", "FROM_URI", url) sends PREFIX +
     * "AudioCache.action.DELETE" with PREFIX + "extra.FROM_URI" = url.
     */
    private void start(String action, String extra, String value) {
        host.app.startService(new Intent(PREFIX + "AudioCache.action." + action, null, host.app, AudioCacheService.class)
                .putExtra(PREFIX + "extra." + extra, value).putExtra(PREFIX + "extra.AUTOPLAY", true));
    }

    // What the cache service broadcast: its events, and the statuses it went through
    private List<String> broadcasts() {
        // Entries keep the order in which Robolectric recorded the broadcasts, so tests can
        // compare whole sequences or read the last entry.
        List<String> events = new ArrayList<>();
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            String action = sent.getAction();
            // A status change adds its STATUS extra, not its action name, so one download produces
            // several status entries.
            if (action.equals(PREFIX + "AudioCache.broadcast.STATUS_CHANGE")) {
                events.add(sent.getStringExtra(PREFIX + "extra.STATUS"));
            } else if (action.startsWith(PREFIX + "AudioCache.broadcast.")) {
                // Other cache broadcasts add the last segment of their action, so
                // ...broadcast.DOWNLOADED becomes "DOWNLOADED", with "+autoplay" appended when
                // AUTOPLAY is true; broadcasts without the cache prefix are skipped.
                events.add(action.substring(action.lastIndexOf('.') + 1)
                        + (sent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false) ? "+autoplay" : ""));
            }
        }
        return events;
    }

    /**
     * Settles before returning the URL, so callers assert on the finished outcome of the download.
     */
    private String download(LoopbackServer server) {
        String url = server.url("/horn.mp3");
        start("DOWNLOAD", "FROM_URI", url);
        host.settle();
        return url;
    }

    @Test
    public void downloadsIntoTheCacheFolder() throws Exception {
        // /page.mp3 is served as text/html and is expected to end in ERROR; /horn.mp3 is
        // audio/mpeg with no delay.
        try (LoopbackServer server = new LoopbackServer().serve("/horn.mp3", "audio/mpeg", sound, 0)
                .serve("/page.mp3", "text/html", "<html></html>".getBytes(), 0)) {
            String url = download(server);
            // This compares the whole recorded list. The first four entries carry no AUTOPLAY
            // flag, and only the last one carries the flag that start() sent.
            assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADING", "DOWNLOADED", "DOWNLOADED+autoplay"), broadcasts());
            File file = new File(cache.getFilePath(url));
            // The file must sit directly in the cache directory and hold exactly the served bytes.
            assertEquals(new File(cache.getCacheDirPath()), file.getParentFile());
            assertArrayEquals(sound, Files.readAllBytes(file.toPath()));

            // A second request for a URL that is already cached is expected to end with
            // ALREADY_IN_CACHE.
            download(server);
            assertEquals("ALREADY_IN_CACHE+autoplay", broadcasts().get(broadcasts().size() - 1));

            start("DOWNLOAD", "FROM_URI", server.url("/page.mp3"));
            host.settle();
            assertEquals(DownloadStatus.ERROR, cache.getStatus(server.url("/page.mp3")));
            assertEquals("ERROR", broadcasts().get(broadcasts().size() - 1));
        }
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        // At 10 ms per kilobyte, the 300 chunks take about three seconds, which leaves time to
        // cancel mid-transfer.
        try (LoopbackServer server = new LoopbackServer().serve("/horn.mp3", "audio/mpeg", sound, 10)) {
            String url = server.url("/horn.mp3");
            // The service method is called directly with no settle, so the item is still QUEUED
            // when the first cancel arrives; the second cancel waits until DOWNLOADING is reached.
            cache.download(url, false, false);
            assertEquals(DownloadStatus.QUEUED, cache.getStatus(url));
            cache.cancelDownload(url);
            assertTrue(host.settleUntil(() -> cache.getStatus(url) == DownloadStatus.CANCELLED));

            start("DOWNLOAD", "FROM_URI", url);
            assertTrue(host.settleUntil(() -> cache.getStatus(url) == DownloadStatus.DOWNLOADING));
            cache.cancelDownload(url);
            assertTrue(host.settleUntil(() -> cache.getStatus(url) == DownloadStatus.CANCELLED));
            // A download cancelled mid-transfer must leave no file at its cache path.
            assertFalse(new File(cache.getFilePath(url)).exists());
        }
    }

    /** A device whose network is gone once offline is set. */
    @Implements(NetworkChecker.class)
    public static class ShadowNetworkChecker {
        /**
         * Read by the shadowed isAvailable; the delete test sets it only after its download has
         * finished.
         */
        static boolean offline;

        @Implementation
        protected static boolean isAvailable() {
            return !offline;
        }
    }

    /**
     * instrumentedPackages names NetworkChecker so that Robolectric instruments the class and the
     * shadow takes effect.
     */
    @Test
    @Config(shadows = ShadowNetworkChecker.class, instrumentedPackages = PREFIX + "NetworkChecker")
    public void deleteRemovesTheDownloadedFile() throws Exception {
        try (LoopbackServer server = new LoopbackServer().serve("/horn.mp3", "audio/mpeg", sound, 0)) {
            String url = download(server);
            File file = new File(cache.getFilePath(url));
            ShadowNetworkChecker.offline = true;
            start("DELETE", "FROM_URI", url);
            assertTrue(host.settleUntil(() -> broadcasts().contains("DELETED")));
            assertFalse(file.exists());
            // After the delete, the status goes back to READY and isCached turns false.
            assertEquals(DownloadStatus.READY, cache.getStatus(url));
            assertFalse(cache.isCached(url));
        }
    }

    @Test
    public void savedCacheLoadsIntoANewService() {
        // No server is started for this URL; the entry is written straight into the cache through
        // its setters.
        String url = "http://127.0.0.1:9/horn.mp3";
        cache.setFilePath(url, "/sdcard/horn.mp3");
        cache.setStatus(url, DownloadStatus.DOWNLOADED);
        cache.setAvailable(url, true);
        // SAVE_CACHE writes the cache to the file named cache.dat, and a SAVED event marks
        // completion.
        start("SAVE_CACHE", "FILENAME", "cache.dat");
        host.settle();
        assertTrue(broadcasts().contains("SAVED"));

        // This instance is built apart from host and receives the entry only through LOAD_CACHE
        // reading cache.dat; its onStartCommand is called directly rather than through
        // startService.
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        other.onStartCommand(new Intent(PREFIX + "AudioCache.action.LOAD_CACHE")
                .putExtra(PREFIX + "extra.FILENAME", "cache.dat"), 0, 1);
        host.settle();
        assertTrue(broadcasts().contains("LOADED"));
        assertEquals(DownloadStatus.DOWNLOADED, other.getStatus(url));
        assertEquals("/sdcard/horn.mp3", other.getFilePath(url));
        assertTrue(other.isCached(url));
    }
}
