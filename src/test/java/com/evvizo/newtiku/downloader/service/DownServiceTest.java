/*
 * Tests DownService's download flow against StandInServer and provides helpers that other tests
 * import statically. listen clears earlier downloads and records every update, stop and finished
 * broadcast. command sends the service an action with a VideoInfo record. Tests then wait for
 * broadcasts, compare the Range headers the server logged, read the file back from disk and check
 * the rows DownloadDao keeps. A file is fetched in three ranges, each thread's progress is saved
 * on stop, and a new start resumes from it.
 */
package com.evvizo.newtiku.downloader.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.SparseIntArray;

import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.db.DownloadDbHelper;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.until.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest extends TestSupport {

    /**
     * Filled on the main thread by the receiver listen registers. first scans a copy, so an entry
     * added mid-scan does not break the loop.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        clearDownloads();
        IntentFilter filter = new IntentFilter(DownService.ACTION_UPDATE);
        filter.addAction(DownService.ACTION_RECEIVER_STOP);
        filter.addAction(DownService.ACTION_FINISHED);
        // The receiver is registered on the application, not the service, so broadcasts sent as
        // the service stops are still recorded.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void downloadsInThreeRangesIntoTheXoredFileAndLeavesTheFinishedRow() throws Exception {
        logIn();
        StandInServer.setFileRate(150_000);
        VideoInfo record = record("v1001", "高清", 30);
        ServiceController<DownService> service = command(null, DownService.ACTION_START, record);
        waitForBroadcast(DownService.ACTION_FINISHED);

        Intent update = first(DownService.ACTION_UPDATE);
        byte[] served = fetch(record.getFileUrl());
        // The first update must carry the full served size and a speed above zero.
        assertEquals(served.length, update.getIntExtra(DownService.EXTRA_VIDEO_SIZE, 0));
        assertTrue(update.getIntExtra(DownService.EXTRA_VIDEO_SPEED, 0) > 0);
        // Three Range requests for the file and a finished row with threadId 3 show the download
        // was split into three parts.
        assertEquals(3, ranges("v1001_f30.mp4").size());
        assertArrayEquals(served, onDisk(record));
        VideoInfo finished = new DownloadDao(RuntimeEnvironment.getApplication()).queryFinishedVideo(record.getFileUrl(), PHONE, "1");
        assertEquals(3, finished.getThreadId());
        assertEquals(served.length, finished.getLength());
        waitForStopSelf(service);
    }

    @Test
    public void aStoppedDownloadResumesFromTheSavedRanges() throws Exception {
        logIn();
        StandInServer.setFileRate(10_000);
        VideoInfo record = record("v1002", "标清", 20);
        ServiceController<DownService> service = command(null, DownService.ACTION_START, record);
        waitForBroadcast(DownService.ACTION_UPDATE);
        // The same controller receives ACTION_STOP, so it reaches the service instance that is
        // running the download.
        command(service, DownService.ACTION_STOP, record);
        waitForBroadcast(DownService.ACTION_RECEIVER_STOP);
        waitForStopSelf(service);

        StandInServer.setFileRate(0);
        int size = fetch(record.getFileUrl()).length;
        // block is size divided by 3, rounded up. For size 1000 it is 334, giving ranges 0-333,
        // 334-667 and 668-999; Math.min cuts the last one to the file's end.
        int block = (size + 2) / 3;
        SparseIntArray saved = new DownloadDao(RuntimeEnvironment.getApplication()).queryThreadProgress(record.getFileUrl(), PHONE, "1");
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each saved value is the bytes one thread had written. It must be partial: above 0
            // and below block.
            assertTrue(saved.get(i) > 0 && saved.get(i) < block);
            // A resumed thread asks from its block start plus its saved progress to its block end.
            // For example, thread 1 with 100 saved and block 334 asks bytes=434-667.
            expected.add("bytes=" + (i * block + saved.get(i)) + "-" + (Math.min((i + 1) * block, size) - 1));
        }
        // Only requests logged after this count belong to the resumed run.
        int before = ranges("v1002_f20.mp4").size();
        command(null, DownService.ACTION_START, record);
        waitForBroadcast(DownService.ACTION_FINISHED);
        List<String> resumed = ranges("v1002_f20.mp4");
        // Compared as sets because the three threads may send their requests in any order.
        assertEquals(expected, new HashSet<>(resumed.subList(before, resumed.size())));
        assertArrayEquals(fetch(record.getFileUrl()), onDisk(record));
    }

    @Test
    public void aServerThatSendsTheWholeFileForARangeFailsTheDownload() throws Exception {
        logIn();
        VideoInfo record = record("v1001", "高清", 30);
        byte[] served = fetch(record.getFileUrl());
        // Port 0 lets the system choose a free port. This server ignores the Range header and
        // always answers 200 with the whole file.
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        whole.start();
        record.setFileUrl("http://127.0.0.1:" + whole.getAddress().getPort() + "/v1001.mp4");
        record.setLength(served.length);
        command(null, DownService.ACTION_START, record);
        waitForBroadcast(DownService.ACTION_RECEIVER_STOP);
        whole.stop(0);
        // A failed download ends with a stop broadcast and never a finished one.
        assertNull(first(DownService.ACTION_FINISHED));
    }

    /**
     * The download table and tasks outlive a test (process singletons): start each test with none,
     * on a device whose storage is mounted.
     */
    public static void clearDownloads() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        // Stopping each task and waiting until the manager holds none keeps a task from an earlier
        // test from writing rows after the table is cleared.
        for (DownloadTask task : manager.getTasks()) {
            task.stop();
        }
        waitFor("no running download", () -> manager.getTasks().isEmpty());
        // A null where-clause deletes every row of the download table.
        DownloadDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(DownloadDbHelper.DB_NAME_TABLE, null, null);
    }

    /** The record VideoListAdapter builds for a quality of a video (definition 10..40 on the server). */
    public static VideoInfo record(String videoid, String quality, int definition) {
        // For example, record("v1001", "高清", 30) gives the URL base + "files/video/v1001_f30.mp4",
        // the name "v1001(高清).mp4" and "v1001高清" as the third field.
        String url = StandInServer.start() + "files/video/" + videoid + "_f" + definition + ".mp4";
        return new VideoInfo(url, videoid + "(" + quality + ").mp4", videoid + quality, 0, 0,
                StandInServer.start() + "files/img/" + videoid + ".png");
    }

    /** Runs the command the app last gave DownService, as the system would (a service that stopped itself is gone). */
    public static ServiceController<DownService> runStarted(ServiceController<DownService> service) {
        Intent intent;
        // Skips recorded starts of other services until one names DownService. The assert fails if
        // the record runs out first.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("DownService started", intent);
        } while (!DownService.class.getName().equals(intent.getComponent().getClassName()));
        // A service that stopped itself is destroyed and a fresh one is built, as the system would
        // create a new instance for the next start.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        // startId is 1 for a fresh instance and 2 for one already running.
        return service == null ? Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1)
                : service.withIntent(intent).startCommand(0, 2);
    }

    public static ServiceController<DownService> command(ServiceController<DownService> service, String action, VideoInfo record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownService.class).setAction(action)
                .putExtra(DownService.EXTRA_VIDEO_INFO, record);
        // Unlike runStarted, this helper does not check whether the given service has already
        // stopped itself.
        if (service == null) {
            return Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1);
        }
        return service.withIntent(intent).startCommand(0, 2);
    }

    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The downloaded file XORed back. */
    public static byte[] onDisk(VideoInfo record) throws Exception {
        File file = new File(CommonUtil.getDownloadPath(RuntimeEnvironment.getApplication(), PHONE, "1"), record.getFileName());
        byte[] bytes = Files.readAllBytes(file.toPath());
        for (int i = 0; i < bytes.length; i++) {
            // Every byte on disk is XORed with 18. XORing it again restores it, since x ^ 18 ^ 18
            // == x.
            bytes[i] ^= 18;
        }
        return bytes;
    }

    /** The Range headers of the app's requests for a video file, oldest first. */
    private static List<String> ranges(String name) {
        List<String> out = new ArrayList<>();
        for (String request : StandInServer.fileRequests()) {
            // Log entries read "GET <name> bytes=a-b". Only ranged requests for this name are
            // kept, with the "GET <name> " prefix cut so "bytes=a-b" remains.
            if (request.startsWith("GET " + name + " bytes=")) {
                out.add(request.substring(("GET " + name + " ").length()));
            }
        }
        return out;
    }

    /** The service stops itself on the download's thread just after its broadcast. */
    private static void waitForStopSelf(ServiceController<DownService> service) {
        waitFor("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    private void waitForBroadcast(String action) {
        // The action string doubles as the wait's description.
        waitFor(action, () -> first(action) != null);
    }

    private Intent first(String action) {
        // Returns the oldest matching broadcast, or null when none has arrived yet.
        for (Intent intent : new ArrayList<>(broadcasts)) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
