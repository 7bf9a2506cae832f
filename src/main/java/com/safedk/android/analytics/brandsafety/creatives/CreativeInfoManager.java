/*
 * Logs the SDK package, URL and headers of each response an SDK receives, then wraps a non-null
 * body so the bytes the SDK reads are also copied for inspection.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.internal.CreativesInputStream;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Takes in what SDKs load, for inspection
 */
public class CreativeInfoManager {

    /**
     * @return the input wrapped as CreativesInputStream, or null if there is no input
     */
    public static InputStream onResponse(String sdkPackage, String url, InputStream input, Map<String, List<String>> headers) {
        Logger.d("SafeDKNetwork", "creative info of " + sdkPackage + ", url: " + url + ", headers: " + headers);
        // A null body gives null, and no copy stream is made.
        return input == null ? null : new CreativesInputStream(sdkPackage, url, input);
    }
}
