/*
 * Static wrappers stand in for an ad SDK's network and WebView calls. Each logs the call and sends
 * response data through CreativeInfoManager before doing the normal work.
 * urlConnectionGetInputStream hands the response stream and headers to
 * CreativeInfoManager.onResponse. When that returns a CreativesInputStream for an HTTP connection,
 * the pair is stored in the shared NetworkBridge.creativesInputStreams map.
 * httpUrlConnectionDisconnect later removes that entry and notifies the wrapper before
 * disconnecting, so tracking applies only when the stream is fetched through this class before
 * disconnect. WebView loads are logged and registered with SafeDKWebAppInterface before the page
 * is loaded.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.CreativesInputStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Classes involved in Network processing
 */
@SuppressWarnings("unused")
public class FyberFairBidNetworkBridge {


    /**
     * Method wraps urlConnectionGetInputStream()
     * @param urlConnection
     * @return an input stream object
     * @throws IOException
     */
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        // The URL and headers are read here so that both can be passed to onResponse together with
        // the stream.
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        InputStream urlConnectionInputStream;
        try {
            urlConnectionInputStream = urlConnection.getInputStream();
        } catch (Throwable e) {
            // the exception is logged, then thrown on to the caller as getInputStream would
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            throw e;
        }

        // The caller gets whatever this call returns, not necessarily the raw connection stream.
        InputStream stream = CreativeInfoManager.onResponse("com.heyzap", url,
                urlConnectionInputStream, headers);

        // Only HTTP connections whose stream came back wrapped as CreativesInputStream are tracked, so that
        // httpUrlConnectionDisconnect can find the wrapper again later.
        if (urlConnection instanceof HttpURLConnection && stream instanceof CreativesInputStream) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + stream);

            CreativesInputStream creativesInputStream = (CreativesInputStream)stream;
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            // The map is keyed by connection, so a second tracked stream on the same connection
            // replaces the earlier wrapper.
            NetworkBridge.creativesInputStreams.put(httpURLConnection, creativesInputStream);
            
            // This gives the wrapper a back-reference to the connection it reads from, alongside
            // the map entry pointing the other way.
            creativesInputStream.setConnection(httpURLConnection);
        }

        return stream;
    }


    /**
     * The real response code is returned unchanged. For codes from 200 to 299 (for example 200 or
     * 204, but not 304 or 404), the input stream and headers are also passed to onResponse, and
     * the stream it returns is not used.
     */
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpUrlConnection) throws IOException {
        Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            String url = httpUrlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);

            InputStream input = httpUrlConnection.getInputStream();
            Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
            CreativeInfoManager.onResponse("com.heyzap", url, input, headers);
        }
        return responseCode;
    }


    /**
     * Method wraps httpUrlConnection.disconnect()
     */
    public static void httpUrlConnectionDisconnect(HttpURLConnection httpURLConnection) {
        Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // remove returns null for any connection whose stream was never wrapped, and the null
            // check then skips onDisconnect.
            CreativesInputStream creativesInputStream = NetworkBridge.creativesInputStreams.remove(httpURLConnection);
            if (creativesInputStream != null) {
                creativesInputStream.onDisconnect();
            }
        } catch (Throwable e) {
            //ignore
        }
        // Any Throwable from the bookkeeping above is swallowed, so this disconnect runs in every
        // case.
        httpURLConnection.disconnect();
    }

    /**
     * WebView new URL definition
     *
     * @param wv
     * @param url
     */
    public static void webviewLoadUrl(WebView wv, String url) {
        Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url +", WebView address : "+wv.toString());
        // Logging and registration run before the load call, using the same identifier string as
        // the stream methods.
        NetworkBridge.logWebviewLoadURLRequest("com.heyzap", wv, url);
        SafeDKWebAppInterface.register("com.heyzap", wv, url);
        wv.loadUrl(url);
    }

    /**
     * WebView new URL definition
     *
     * @param wv
     * @param url
     * @param additionalHttpHeaders
     */
    public static void webviewLoadUrl(WebView wv, String url, Map<String, String> additionalHttpHeaders) {
        Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : "+wv.toString());
        // These are the same steps as the one-argument overload; only the extra headers handed to
        // loadUrl differ.
        NetworkBridge.logWebviewLoadURLRequest("com.heyzap", wv, url);
        SafeDKWebAppInterface.register("com.heyzap", wv, url);
        wv.loadUrl(url, additionalHttpHeaders);
    }
}
