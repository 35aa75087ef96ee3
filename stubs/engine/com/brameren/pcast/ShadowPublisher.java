/*
 * Engine stand-in for Publisher: one live stream of the platform (EnginePlatform.LiveStream) whose source is the
 * published MediaStream. Stopping it ends the live stream, and with it the subscribers' streams; its data quality
 * follows what the stream carries and the bandwidth it may use.
 */
package com.brameren.pcast;

import com.brameren.common.Disposable;
import com.brameren.common.ShadowDisposable;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Publisher.class)
public class ShadowPublisher {
    /** Below this many bits per second the engine sends no video. */
    static final long VIDEO_MINIMUM_BANDWIDTH = 100000;

    @RealObject
    private Publisher realPublisher;

    private EnginePlatform.LiveStream live;
    private ShadowMediaStream media;
    private final List<Long> bandwidthLimits = new CopyOnWriteArrayList<>();
    private volatile Publisher.PublisherEndedCallback endedCallback;
    private volatile Publisher.DataQualityChangedCallback qualityCallback;
    private DataQualityStatus reportedStatus;
    private DataQualityReason reportedReason;

    /** A publisher of the live stream, which ends with the publishing session. */
    static Publisher create(EnginePlatform.Session session, EnginePlatform.LiveStream live) {
        final Publisher publisher = EnginePlatform.create(Publisher.class);
        final ShadowPublisher shadow = Shadow.extract(publisher);
        shadow.live = live;
        shadow.media = ShadowMediaStream.of((MediaStream) live.source);
        for (MediaStreamTrack track : shadow.media.tracks) {
            ShadowMediaStreamTrack.of(track).watchers.add(shadow::reportQuality);
        }
        live.onEnded.add((reason, detail) -> shadow.ended((StreamEndedReason) reason, detail));
        session.onEnded.add(() -> EnginePlatform.endStream(live, StreamEndedReason.ENDED, "session ended"));
        return publisher;
    }

    private void ended(final StreamEndedReason reason, final String detail) {
        reportQuality();
        final Publisher.PublisherEndedCallback callback = endedCallback;
        if (callback != null) {
            EnginePlatform.post(() -> callback.onEvent(realPublisher, reason, detail));
        }
    }

    /** Reports the data quality to the callback when it changed. */
    private synchronized void reportQuality() {
        final Publisher.DataQualityChangedCallback callback = qualityCallback;
        final boolean limited = !bandwidthLimits.isEmpty() && Collections.min(bandwidthLimits) < VIDEO_MINIMUM_BANDWIDTH;
        final DataQualityStatus status = live.ended ? DataQualityStatus.NO_DATA : media.quality(!limited);
        final DataQualityReason reason = limited && status != media.quality(true)
                ? DataQualityReason.UPLOAD_LIMITED : DataQualityReason.NONE;
        if (callback == null || (status == reportedStatus && reason == reportedReason)) {
            return;
        }
        reportedStatus = status;
        reportedReason = reason;
        EnginePlatform.post(() -> callback.onEvent(realPublisher, status, reason));
    }

    @Implementation
    protected String getStreamIdNative() {
        return live.id;
    }

    @Implementation
    protected boolean hasEndedNative() {
        return live.ended;
    }

    @Implementation
    protected void stopNative(String detail) {
        EnginePlatform.endStream(live, StreamEndedReason.ENDED, detail);
    }

    @Implementation
    protected Disposable limitBandwidthNative(long bandwidth) {
        final Long limit = bandwidth;
        bandwidthLimits.add(limit);
        reportQuality();
        return ShadowDisposable.create(() -> {
            bandwidthLimits.remove(limit);
            reportQuality();
        });
    }

    @Implementation
    protected void setPublisherEndedCallbackNative(Publisher.PublisherEndedCallback callback) {
        endedCallback = callback;
    }

    @Implementation
    protected synchronized void setDataQualityChangedCallbackNative(Publisher.DataQualityChangedCallback callback) {
        qualityCallback = callback;
        reportedStatus = null;
        reportQuality();
    }
}
