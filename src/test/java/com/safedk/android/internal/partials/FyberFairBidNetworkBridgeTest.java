/*
 * Runs the network bridge under Robolectric against a local HTTP server and checks what is logged
 * and tracked when a response code is fetched, a body is read, a connection is disconnected and a
 * WebView loads a URL. The server answers /ad with a fixed body and any other path with 404, and
 * both answers carry one custom header. Assertions read the captured log through ShadowLog and the
 * shared map in NetworkBridge, so the order of bridge calls within a test matters.
 */
package com.safedk.android.internal.partials;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FyberFairBidNetworkBridgeTest {

    private static final String BODY = "<div>creative</div>";

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which open() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ad");
            exchange.getResponseHeaders().add("X-Creative", "banner");
            // A length of -1 tells the server there is no body, so the 404 carries only headers;
            // BODY is ASCII, so its char length equals its byte length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length() : -1);
            exchange.getResponseBody().write(found ? BODY.getBytes(UTF_8) : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, and the next test starts a new one.
        server.stop(0);
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
    }

    private static String log() {
        // Joins every message captured so far into one string, and the tests look for substrings
        // in it.
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), UTF_8);
    }

    @Test
    public void responseCodePassesHeadersOnAndLeavesBodyToCaller() throws Exception {
        HttpURLConnection connection = open("/ad");
        assertEquals(200, FyberFairBidNetworkBridge.httpUrlConnectionGetResponseCode(connection));
        // The header value showing up in the log means the headers were reported before the body
        // was read.
        assertTrue(log().contains("banner"));
        assertEquals(BODY, read(FyberFairBidNetworkBridge.urlConnectionGetInputStream(connection)));
    }

    @Test
    public void readBodyTracksConnection() throws Exception {
        HttpURLConnection connection = open("/ad");
        assertEquals(BODY, read(FyberFairBidNetworkBridge.urlConnectionGetInputStream(connection)));
        // The stream stays registered until disconnect, which this test then calls to take it out
        // of the shared map.
        assertTrue(NetworkBridge.creativesInputStreams.containsKey(connection));
        FyberFairBidNetworkBridge.httpUrlConnectionDisconnect(connection);
    }

    @Test
    public void disconnectReportsCreativeOnce() throws Exception {
        HttpURLConnection connection = open("/ad");
        read(FyberFairBidNetworkBridge.urlConnectionGetInputStream(connection));
        // Reading alone must not log the body; it is reported only on disconnect.
        assertFalse(log().contains(BODY));
        FyberFairBidNetworkBridge.httpUrlConnectionDisconnect(connection);
        String first = log();
        assertTrue(first.contains("com.heyzap") && first.contains(BODY));
        assertFalse(NetworkBridge.creativesInputStreams.containsKey(connection));
        FyberFairBidNetworkBridge.httpUrlConnectionDisconnect(connection);
        // Only the log added after the first disconnect is checked, so a second disconnect must
        // report nothing new.
        assertFalse(log().substring(first.length()).contains(BODY));
    }

    @Test
    public void notFoundPassesNothingOn() throws Exception {
        HttpURLConnection connection = open("/missing");
        assertEquals(404, FyberFairBidNetworkBridge.httpUrlConnectionGetResponseCode(connection));
        // On 404 the header is not logged, unlike in the 200 case.
        assertFalse(log().contains("banner"));
        // HttpURLConnection throws FileNotFoundException for the body of a 404, and so no stream
        // gets tracked.
        assertThrows(FileNotFoundException.class, () -> FyberFairBidNetworkBridge.urlConnectionGetInputStream(connection));
        assertFalse(NetworkBridge.creativesInputStreams.containsKey(connection));
    }

    @Test
    public void webviewLoadUrlRegistersInterfaceThenLoads() {
        WebView wv = new WebView(RuntimeEnvironment.getApplication());
        FyberFairBidNetworkBridge.webviewLoadUrl(wv, "https://ads.test/a");
        assertEquals("https://ads.test/a", shadowOf(wv).getLastLoadedUrl());
        assertNotNull(shadowOf(wv).getJavascriptInterface("SafeDKWebAppInterface"));
        assertTrue(log().contains("com.heyzap") && log().contains("https://ads.test/a"));

        Map<String, String> headers = Map.of("X-Ad", "1");
        FyberFairBidNetworkBridge.webviewLoadUrl(wv, "https://ads.test/b", headers);
        assertEquals("https://ads.test/b", shadowOf(wv).getLastLoadedUrl());
        // The overload that takes headers passes the map through to the WebView unchanged.
        assertEquals(headers, shadowOf(wv).getLastAdditionalHttpHeaders());
        assertTrue(log().contains("https://ads.test/b"));
    }
}
