/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): posts DRM requests over HTTP; key requests go to the
 * request's own URL or, when it has none, to the default license URL.
 */
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String defaultLicenseUrl;
    private final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String defaultLicenseUrl, DataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        final String url = request.getDefaultUrl() + "&signedRequest="
                + new String(request.getData(), StandardCharsets.UTF_8);
        return post(url, new byte[0]);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        final String url = TextUtils.isEmpty(request.getDefaultUrl()) ? defaultLicenseUrl : request.getDefaultUrl();
        return post(url, request.getData());
    }

    private byte[] post(String url, byte[] body) throws IOException {
        // Sends no request headers and follows no redirects itself, unlike ExoPlayer, which sets a
        // Content-Type for key requests and retries manually on HTTP 307 and 308.
        return Util.readToEnd(dataSourceFactory.createDataSource(), new DataSpec(Uri.parse(url), body));
    }
}
