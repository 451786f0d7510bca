/*
 * Runs scanned links against a local HTTP server so that redirect following can be watched one
 * request at a time. start brings up the ReplacementServer and a loopback site on a free port. The
 * site's handler logs each path with its User-Agent into visits and answers fixed redirects, and
 * start then spends the first launch. scan feeds a decoded QR result straight into the capture
 * screen and waits for background work and the main looper. After that, visits, the database and
 * the card can be checked. stop shuts both servers down.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.server.ReplacementServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scanned links are followed through their redirects, to the page or app that they end at. */
@RunWith(RobolectricTestRunner.class)
public class UrlResolvingTest {

    private ReplacementServer server;
    /** The web site that the scanned links point to: /a redirects to /b, /b to /c, /app to a store link. */
    private HttpServer site;
    private String base;
    /**
     * The server's handler thread writes this list while the test thread reads it, which is why it
     * is a CopyOnWriteArrayList.
     */
    private final List<String> visits = new CopyOnWriteArrayList<String>();

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                visits.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
                // /a redirects to /b, /b to /c, and /app to a market link. Any other path gets a
                // 200 page.
                String location = path.equals("/a") ? "/b" : path.equals("/b") ? "/c" : path.equals("/app") ? "market://details?id=org.example" : null;
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                    // A length of -1 tells HttpServer that the redirect has no body.
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    // The length 4 matches the four bytes of "page" written on the next line.
                    exchange.sendResponseHeaders(200, 4);
                    exchange.getResponseBody().write("page".getBytes("UTF-8"));
                }
                exchange.close();
            }
        });
        site.start();
        base = "http://localhost:" + site.getAddress().getPort();
        // A first launch after a reset opens the tutorial, so that launch is used up here and
        // every launch in scan reaches the capture screen.
        AppLauncher.launch();
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
        site.stop(0);
        server.stop();
    }

    private CaptureActivity scan(String link) throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        capture.handleDecodeResult(new Result(link, null, null, BarcodeFormat.QR_CODE), null);
        // The link is resolved in the background. Finishing that work and then idling the main
        // looper lets the result reach the database and the card.
        FreshInstall.finishBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    @Test
    public void withAutoOpenTheLinkIsFollowedStoredAndOpened() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_open", true).commit();
        CaptureActivity capture = scan(base + "/a");

        // Each of the three hops was requested in order and carried the app's own User-Agent.
        assertEquals(Arrays.asList("/a SCANNER_NOSTAT; android", "/b SCANNER_NOSTAT; android", "/c SCANNER_NOSTAT; android"), visits);
        assertEquals(base + "/c", DbManager.getInstance(capture).getContent(capture.currentResult.getTimestamp()));
        assertEquals(base + "/c", capture.currentResult.getSubtitle());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser is opened with the scanned address, while the stored content and the
        // subtitle hold the address where the link ended.
        assertEquals(base + "/a", browser.getStringExtra("urlString"));
        // Index 1 is the second statistics record sent to the ReplacementServer, and it describes
        // the opening.
        Map<String, String> opened = server.statistics().get(1);
        assertEquals("2", opened.get("action_type"));
        assertEquals(base + "/c", opened.get("final_url"));
    }

    @Test
    public void theCardShowsWhereTheLinkLeadsAndPingsItWhenItOpensAnApp() throws Exception {
        CaptureActivity capture = scan(base + "/a");
        assertEquals(base + "/c", ((TextView) capture.findViewById(R.id.a_code_content)).getText().toString());
        assertEquals(base + "/c", DbManager.getInstance(capture).getContent(capture.currentResult.getTimestamp()));

        capture = scan(base + "/app");
        assertEquals("market://details?id=org.example", ((TextView) capture.findViewById(R.id.a_code_content)).getText().toString());
        // A link that ends on a non-http scheme leaves a ping pending, to be sent when the card is
        // tapped.
        assertTrue(ProfileSession.headRequestPending);
        // The log is cleared so that index 0 is the ping. Its User-Agent starts with Java, the
        // default of the Java HTTP client, not the app's own.
        visits.clear();
        capture.findViewById(R.id.a_card_image).performClick();
        FreshInstall.finishBackgroundTasks();
        assertTrue(visits.get(0).startsWith("/app Java"));
        assertEquals("market://details?id=org.example", shadowOf(capture).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLinkThatIsNotHttpEndsTheResolving() throws Exception {
        CaptureActivity capture = scan("ftp://localhost/file.txt");
        // The ftp link is shown on the card unchanged.
        assertEquals("ftp://localhost/file.txt", ((TextView) capture.findViewById(R.id.a_code_content)).getText().toString());
    }
}
