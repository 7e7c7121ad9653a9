package com.evvizo.newtiku.service;

import static org.junit.Assert.*;

import android.content.Intent;

import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.downloader.service.DownServiceTest;
import com.evvizo.newtiku.until.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoReadByStreamServiceTest extends TestSupport {

    /** Starts the service as the player does and waits until its proxy takes connections on 127.0.0.1:8888. */
    public static ServiceController<LocalVideoReadByStreamService> startProxy() {
        ServiceController<LocalVideoReadByStreamService> service = Robolectric.buildService(LocalVideoReadByStreamService.class).create().startCommand(0, 1);
        // The socket may not be bound yet when startCommand returns, so a connection is retried
        // until one succeeds. The probe socket is closed at once.
        waitFor("the proxy", () -> {
            try (Socket ignored = new Socket("127.0.0.1", 8888)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return service;
    }

    /** (The proxy finds the Range header by name in the whole request: no test name holds that word.) */
    @Test
    public void theProxyServesTheFileXoredBackFromTheAskedByte() throws Exception {
        byte[] served = DownServiceTest.fetch(StandInServer.start() + "files/video/v1003_f10.mp4");
        // The stored copy is scrambled, so the byte comparison passes only if the proxy XORs each
        // byte back with 18.
        byte[] scrambled = served.clone();
        for (int i = 0; i < scrambled.length; i++) {
            scrambled[i] ^= 18;
        }
        File file = new File(CommonUtil.getDownloadPath(RuntimeEnvironment.getApplication(), PHONE, "1"), "1.3 会计对象(流畅).mp4");
        Files.write(file.toPath(), scrambled);

        ServiceController<LocalVideoReadByStreamService> service = startProxy();
        // The seek broadcast is sent and processed before the request is made.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocalVideoReadByStreamService.ACTION_SEEK_TO_POSITION));
        idle();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8888/?VideoInfo="
                + URLEncoder.encode(file.getPath(), "UTF-8")).openConnection();
        conn.setRequestProperty("Range", "bytes=1000-");
        conn.setReadTimeout(5000);
        assertEquals(206, conn.getResponseCode());
        // For a served file of 5000 bytes, the header must read "bytes 1000-4999/5000".
        assertEquals("bytes 1000-" + (served.length - 1) + "/" + served.length, conn.getHeaderField("Content-Range"));
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length), in.readAllBytes());
        }
        service.destroy();
    }
}
