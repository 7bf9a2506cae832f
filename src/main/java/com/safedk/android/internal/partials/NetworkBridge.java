/*
 * Holds the connection-to-stream map, which lets a disconnect find the copy stream made for that
 * connection. Also logs WebView URL loads along with the calling SDK's package.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.CreativesInputStream;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State and logging shared by the network bridges
 */
public class NetworkBridge {

    /**
     * Creatives input streams of HTTP connections, until they are disconnected
     */
    public static final Map<HttpURLConnection, CreativesInputStream> creativesInputStreams = new ConcurrentHashMap<>();

    /**
     * Only logs; the WebView is not touched, so the caller still has to load the URL itself.
     */
    public static void logWebviewLoadURLRequest(String sdkPackage, WebView wv, String url) {
        Logger.d("SafeDKNetwork", "WebView load URL request of " + sdkPackage + ", WebView: " + wv + ", url: " + url);
    }
}
