/*
 * Prepares Widevine DRM from the DASH manifest. The manifest is fetched and parsed with the
 * platform DOM parser, separately from the player's own manifest load, and an XPath expression
 * reads a license-server URL attribute that is then URL-decoded. When that yields a non-empty URL,
 * a DefaultDrmSessionManager is built whose license requests go through HttpMediaDrmCallback
 * wrapped in JsonExpectedMediaDrmCallback. Any parse or network failure is logged and turned into
 * a null manager, which callers treat as clear playback.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brameren.environment.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class DrmUtilities {

    private static final String TAG = DrmUtilities.class.getSimpleName();

    /**
     * XPath string evaluation returns the first matching attribute's value, or an empty string
     * when no element carries it. An absent attribute therefore arrives as "", not as an
     * exception.
     */
    private static final String WIDEVINE_LICENSE_PATH = "/MPD/Period/AdaptationSet/ContentProtection/@widevineLicenseServerUrl";

    /**
     * The same UUID selects both the DRM session scheme and the FrameworkMediaDrm instance, so the
     * two always agree.
     */
    private static final UUID DRM_TYPE = C.WIDEVINE_UUID;

    private DrmUtilities() {
        // Prevent instantiation
    }

    static String extractWidevineLicenseUrl(String url)
            throws ParserConfigurationException,
            IOException,
            SAXException {

        try {
            Logger.debug(TAG, "Try to parse DRM license from [" + url + "]");
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded while the manifest is parsed.
            documentBuilderFactory.setExpandEntityReferences(false);
            // DocumentBuilder.parse(String) opens the URI itself, so this is a blocking network
            // fetch on the calling thread.
            final Document doc = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(url);

            // Decodes percent-escapes in the attribute as UTF-8; for example "%3A" becomes ":",
            // and "+" becomes a space.
            return URLDecoder.decode(
                    XPathFactory.newInstance()
                            .newXPath()
                            .evaluate(
                                    WIDEVINE_LICENSE_PATH,
                                    doc),
                    "UTF-8");
        } catch (XPathExpressionException e) {
            Logger.debug(TAG, "Widevine license url not found");
            return null;
        }
    }

    static DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(String url,
                                                                          String userAgent,
                                                                          Handler handler,
                                                                          DefaultDrmSessionManager.EventListener eventListener)
            throws UnsupportedDrmException {

        // Stays null when parsing or fetching fails; the exceptions are only logged, so DRM setup
        // degrades to none.
        String licenseUrl = null;
        try {
            licenseUrl = extractWidevineLicenseUrl(url);
        } catch (ParserConfigurationException | SAXException e) {
            Logger.error(TAG, "Check manifest DRM license parser configuration", e);
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot access manifest file: [" + url + "]", e);
        }

        // Null (XPath error or failure) and empty (attribute absent) are both treated as no DRM.
        if (licenseUrl == null || licenseUrl.isEmpty()) {
            Logger.debug(TAG, "There is no license url for constructing DRM session manager");
            return null;
        } else {
            Logger.debug(TAG, "DRM license url: [" + licenseUrl + "]");
            // The null argument supplies no optional key-request parameters. DRM events go to
            // eventListener through the given handler, and FrameworkMediaDrm.newInstance may throw
            // UnsupportedDrmException to the caller.
            return new DefaultDrmSessionManager<>(
                    DRM_TYPE,
                    FrameworkMediaDrm.newInstance(DRM_TYPE),
                    new JsonExpectedMediaDrmCallback(
                            new HttpMediaDrmCallback(
                                    licenseUrl,
                                    new DefaultHttpDataSourceFactory(userAgent))),
                    null,
                    handler,
                    eventListener
            );
        }
    }
}
