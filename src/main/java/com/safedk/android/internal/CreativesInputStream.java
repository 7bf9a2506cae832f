/*
 * Wraps a response body so each byte the reader consumes passes through unchanged and is also
 * added to an in-memory copy. Nothing is reported while reading. The copy is logged with the SDK
 * package, URL and recorded connection only when onDisconnect is called, so setConnection has to
 * come first for the connection to show.
 */
package com.safedk.android.internal;

import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Creatives input stream: hands the wrapped stream to its reader unchanged and keeps a copy of what was read
 */
public class CreativesInputStream extends FilterInputStream {

    private final String sdkPackage;
    private final String url;
    /**
     * Holds every byte read so far; nothing in this class clears it.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private HttpURLConnection connection;

    public CreativesInputStream(String sdkPackage, String url, InputStream in) {
        super(in);
        this.sdkPackage = sdkPackage;
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // End of stream (-1) is not copied, so the copy matches exactly what the reader received.
        if (b >= 0) {
            body.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // Only bytes actually returned are copied; -1 at end of stream and 0 for a zero-length
        // request add nothing.
        if (count > 0) {
            body.write(buffer, offset, count);
        }
        return count;
    }

    /**
     * Records the connection this stream came from
     */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Reports the creative read, once its connection is disconnected
     */
    public void onDisconnect() {
        Logger.d("SafeDKNetwork", "creative of " + sdkPackage + ", url: " + url + ", connection: " + connection + ", body: " + body);
    }
}
