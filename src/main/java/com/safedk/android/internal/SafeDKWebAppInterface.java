/*
 * Builds a JavaScript bridge object tied to one SDK package and URL, and attaches it to a WebView
 * under one fixed name. Page scripts reach the object through that name.
 */
package com.safedk.android.internal;

import android.webkit.WebView;

/**
 * JavaScript interface of a web app loaded by an SDK
 */
public class SafeDKWebAppInterface {

    private static final String NAME = "SafeDKWebAppInterface";

    private final String sdkPackage;
    private final String url;

    private SafeDKWebAppInterface(String sdkPackage, String url) {
        this.sdkPackage = sdkPackage;
        this.url = url;
    }

    /**
     * Registers the interface on the WebView, which takes it up from its next load on
     */
    public static void register(String sdkPackage, WebView wv, String url) {
        wv.addJavascriptInterface(new SafeDKWebAppInterface(sdkPackage, url), NAME);
    }
}
