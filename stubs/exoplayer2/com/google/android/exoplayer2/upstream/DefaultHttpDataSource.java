/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): HTTP through HttpURLConnection; a body in the DataSpec is
 * posted.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Package-private here, while ExoPlayer's class is public and its constructors also take timeouts
 * and a redirect setting.
 */
final class DefaultHttpDataSource implements DataSource {
    private static final int TIMEOUT_MILLIS = 8_000;

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private Uri uri;
    private HttpURLConnection connection;
    private InputStream inputStream;

    DefaultHttpDataSource(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", userAgent);
        if (dataSpec.postBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(dataSpec.postBody);
            }
        }
        final int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            connection = null;
            // A plain IOException here; ExoPlayer throws its InvalidResponseCodeException, which
            // carries the response code and headers.
            throw new IOException("Response code: " + responseCode);
        }
        inputStream = connection.getInputStream();
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        final long length = connection.getContentLengthLong();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        final int read = inputStream.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
