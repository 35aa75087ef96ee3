/*
 * Engine stand-in for MediaStreamTrack: one track of media, the frame it carries now, and where its frames go on to
 * (subscribers' tracks, renderers). A disabled track carries no frames, nor does any track fed from it.
 */
package com.brameren.pcast;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

@Implements(MediaStreamTrack.class)
public class ShadowMediaStreamTrack implements BiConsumer<ShadowMediaStreamTrack, Object> {
    MediaType type;
    /** The track this one is fed from (the publisher's, for a subscriber's track), or null. */
    ShadowMediaStreamTrack upstream;
    /** The last frame the track carried, or null. */
    volatile Object frame;
    /** Where the frames go on to: each takes the track and the frame. */
    final List<BiConsumer<ShadowMediaStreamTrack, Object>> sinks = new CopyOnWriteArrayList<>();
    /** Told when the track or one it is fed from is enabled or disabled (data quality follows what tracks carry). */
    final List<Runnable> watchers = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;

    static ShadowMediaStreamTrack of(MediaStreamTrack track) {
        return Shadow.extract(track);
    }

    /** A new track of the type, fed from upstream when that is not null. */
    static MediaStreamTrack create(MediaType type, ShadowMediaStreamTrack upstream) {
        final MediaStreamTrack track = EnginePlatform.create(MediaStreamTrack.class);
        final ShadowMediaStreamTrack shadow = of(track);
        shadow.type = type;
        shadow.upstream = upstream;
        if (upstream != null) {
            upstream.sinks.add(shadow);
        }
        return track;
    }

    /** Whether frames reach this track: it and every track it is fed from are enabled. */
    boolean carries() {
        return enabled && (upstream == null || upstream.carries());
    }

    /** Takes the frame as the current one and passes it on, unless the track is disabled. */
    @Override
    public void accept(ShadowMediaStreamTrack from, Object newFrame) {
        if (!enabled) {
            return;
        }
        frame = newFrame;
        for (BiConsumer<ShadowMediaStreamTrack, Object> sink : sinks) {
            sink.accept(this, newFrame);
        }
    }

    private void changed() {
        for (Runnable watcher : watchers) {
            watcher.run();
        }
        for (Object sink : sinks) {
            if (sink instanceof ShadowMediaStreamTrack) {
                ((ShadowMediaStreamTrack) sink).changed();
            }
        }
    }

    @Implementation
    protected void setEnabledNative(boolean bool) {
        enabled = bool;
        changed();
    }

    @Implementation
    protected boolean isEnabledNative() {
        return enabled;
    }
}
