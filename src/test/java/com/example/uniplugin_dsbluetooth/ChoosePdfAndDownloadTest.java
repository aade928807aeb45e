/*
 * Checks file picking and downloading through UniAppHost against a loopback HttpServer that is
 * started fresh for each test. /label.pdf serves one complete body. /cut.pdf sends the body in an
 * unterminated chunked response. Replies are read through only, which requires exactly one reply
 * line and reads one key from its JSON. Results are judged by the bytes found at the returned
 * path.
 */
package com.example.uniplugin_dsbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import host.UniAppHost;

/** choosePdf, downloadFile and uriToFileApiQ. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePdfAndDownloadTest {
    private static final byte[] BODY = "%PDF-1.4 label".getBytes(StandardCharsets.US_ASCII);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/label.pdf", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/cut.pdf", exchange -> {
            // A length of 0 selects chunked transfer with no declared size, so the client only
            // sees a failure when the stream ends early.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(BODY);
            exchange.getResponseBody().flush();
            // Throwing after the flush leaves the response without its final chunk, which the
            // download must treat as a failure.
            throw new IOException("connection cut");
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String only(List<String> replies, String key) throws Exception {
        assertEquals(replies.toString(), 1, replies.size());
        // The JSON starts at the first brace, after the method name and arrow. A size mismatch
        // reports the whole reply list.
        return new JSONObject(replies.get(0).substring(replies.get(0).indexOf('{'))).getString(key);
    }

    @Test
    public void choosePdfGivesAPathWithTheChosenBytes() throws Exception {
        UniAppHost host = new UniAppHost();
        // choosePdf waits for the permission answer; after allow, the pick step supplies the
        // chosen file.
        assertEquals(List.of("choosePdf -> (no reply)"), host.run("choosePdf"));
        assertEquals(List.of(), host.run("allow"));
        File chosen = File.createTempFile("chosen", ".pdf");
        Files.write(chosen.toPath(), BODY);
        String path = only(host.run("pick " + chosen), "pdf_path");
        // Only the bytes at the returned path are checked, not that the path equals the chosen
        // file.
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void withoutTheAppsAccessScreenTheGeneralOneIsOpened() throws Exception {
        UniAppHost host = new UniAppHost();
        ShadowApplication application = Shadow.extract(RuntimeEnvironment.getApplication());
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // general all-files-access action is made resolvable below, so choosePdf must fall back to
        // it.
        application.checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AllFilesAccess";
        ShadowPackageManager packageManager = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), settings);
        assertEquals(List.of("choosePdf -> (no reply)"), host.run("choosePdf"));
        // Turned off again so the chooser intent can start without a registered activity.
        application.checkActivities(false);
        assertEquals(List.of(), host.run("allow"));
        File chosen = File.createTempFile("chosen", ".pdf");
        Files.write(chosen.toPath(), BODY);
        assertArrayEquals(BODY, Files.readAllBytes(new File(only(host.run("pick " + chosen), "pdf_path")).toPath()));
    }

    @Test
    public void downloadSavesToTheGivenOrTheDefaultPath() throws Exception {
        UniAppHost host = new UniAppHost();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/label.pdf";
        File given = File.createTempFile("given", ".pdf");
        // An explicit path is used as given and echoed back as download_path.
        assertEquals(given.getPath(), only(host.call("downloadFile", url, given.getPath()), "download_path"));
        assertArrayEquals(BODY, Files.readAllBytes(given.toPath()));
        File standard = new File(Environment.getExternalStorageDirectory(), "Download/test.pdf");
        // An empty path selects Download/test.pdf under external storage.
        assertEquals(standard.getPath(), only(host.call("downloadFile", url, ""), "download_path"));
        assertArrayEquals(BODY, Files.readAllBytes(standard.toPath()));
    }

    @Test
    public void failedDownloadGivesNoReply() throws Exception {
        UniAppHost host = new UniAppHost();
        int port;
        // Binding and then closing a socket leaves a loopback port that most likely has no
        // listener, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        File target = File.createTempFile("refused", ".pdf");
        assertEquals(List.of("downloadFile -> (no reply)"),
                host.call("downloadFile", "http://127.0.0.1:" + port + "/label.pdf", target.getPath()));
        String cut = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.pdf";
        // A cut-off body also gives no reply, just as the refused connection does.
        assertEquals(List.of("downloadFile -> (no reply)"), host.call("downloadFile", cut, target.getPath()));
    }

    @Test
    public void fileUriGivesItsFile() throws Exception {
        File file = File.createTempFile("plain", ".pdf");
        assertEquals(file, TestModel.uriToFileApiQ(Uri.fromFile(file), RuntimeEnvironment.getApplication()));
    }
}
