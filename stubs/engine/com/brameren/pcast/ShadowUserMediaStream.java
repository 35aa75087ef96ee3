/*
 * Engine stand-in for UserMediaStream: the engine's capture from the host's devices. Camera video runs the
 * project's CameraGrabber, screen video its ScreenGrabber; the microphone is part of the engine, which reads a PCM
 * audio frame from the host's AudioRecord every 20 ms. Each captured frame passes the app's frame-ready callback and
 * becomes its track's current frame, which goes on to publishers' subscribers and renderers.
 */
package com.brameren.pcast;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.brameren.media.audio.android.AndroidAudioFrame;
import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.media.video.android.ShadowCameraGrabber;
import com.brameren.media.video.android.ShadowScreenGrabber;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@Implements(UserMediaStream.class)
public class ShadowUserMediaStream {
    private static final String CAMERA = "camera-";
    private static final String SCREEN = "screen";
    private static final int SAMPLE_RATE = 48000;
    private static final int AUDIO_FRAME_MILLISECONDS = 20;

    @RealObject
    private UserMediaStream realStream;

    private MediaStream mediaStream;
    private ShadowMediaStreamTrack audio;
    private ShadowMediaStreamTrack video;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> captureStops = new CopyOnWriteArrayList<>();
    private final Map<ShadowMediaStreamTrack, UserMediaStream.FrameReadyForProcessingCallback> frameReadyCallbacks =
            new ConcurrentHashMap<>();
    private volatile UserMediaStream.LastFrameCapturedReceivedCallback lastFrameCallback;

    /** The host's source devices of the type (all when null): each camera, the screen, the microphone. */
    static SourceDeviceInfo[] devices(MediaType filter) {
        final List<SourceDeviceInfo> devices = new ArrayList<>();
        if (filter != MediaType.AUDIO) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                devices.add(new SourceDeviceInfo(CAMERA + i, "Camera " + i, MediaType.VIDEO, facing(i)));
            }
            devices.add(new SourceDeviceInfo(SCREEN, "Screen", MediaType.VIDEO, FacingMode.UNDEFINED));
        }
        if (filter != MediaType.VIDEO) {
            devices.add(new SourceDeviceInfo("microphone", "Microphone", MediaType.AUDIO, FacingMode.UNDEFINED));
        }
        return devices.toArray(new SourceDeviceInfo[0]);
    }

    private static FacingMode facing(int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? FacingMode.USER : FacingMode.ENVIRONMENT;
    }

    /** A user media stream capturing what the options ask for, or null when that cannot be captured. */
    static UserMediaStream capture(UserMediaOptions options) {
        final UserMediaStream stream = EnginePlatform.create(UserMediaStream.class);
        final ShadowUserMediaStream shadow = Shadow.extract(stream);
        final List<MediaStreamTrack> tracks = new ArrayList<>();
        if (options.getAudioOptions().isEnabled()) {
            tracks.add(ShadowMediaStreamTrack.create(MediaType.AUDIO, null));
            shadow.audio = ShadowMediaStreamTrack.of(tracks.get(0));
        }
        if (options.getVideoOptions().isEnabled()) {
            tracks.add(ShadowMediaStreamTrack.create(MediaType.VIDEO, null));
            shadow.video = ShadowMediaStreamTrack.of(tracks.get(tracks.size() - 1));
        }
        shadow.mediaStream = ShadowMediaStream.create(null, tracks.toArray(new MediaStreamTrack[0]));
        ShadowMediaStream.of(shadow.mediaStream).onEnded.add(shadow::stopCapture);
        if (!shadow.startCapture(options)) {
            shadow.stopCapture();
            return null;
        }
        return stream;
    }

    private static String value(Map<DeviceCapability, List<DeviceConstraint>> constraints, DeviceCapability capability,
                                String otherwise) {
        final List<DeviceConstraint> given = constraints.get(capability);
        return given == null || given.isEmpty() ? otherwise : given.get(0).getValueAsString();
    }

    /** Starts the microphone and the video device with the options' constraints; false when that fails. */
    private boolean startCapture(UserMediaOptions options) {
        final Map<DeviceCapability, List<DeviceConstraint>> constraints =
                options.getVideoOptions().getCapabilityConstraints();
        final String device = value(constraints, DeviceCapability.DEVICE_ID, null);
        try {
            if (audio != null) {
                startMicrophone();
            }
            if (video == null) {
                return true;
            }
            final int width = (int) Double.parseDouble(value(constraints, DeviceCapability.WIDTH, "640"));
            final int height = (int) Double.parseDouble(value(constraints, DeviceCapability.HEIGHT, "480"));
            final int frameRate = (int) Double.parseDouble(value(constraints, DeviceCapability.FRAME_RATE, "30"));
            final Consumer<Bitmap> frames =
                    bitmap -> EnginePlatform.post(() -> captured(video, new AndroidVideoFrame(bitmap)));
            if (SCREEN.equals(device)) {
                captureStops.add(ShadowScreenGrabber.start(frames, width, height, frameRate));
                return true;
            }
            final String facing = device != null ? facing(Integer.parseInt(device.substring(CAMERA.length()))).name()
                    : value(constraints, DeviceCapability.FACING_MODE,
                            Camera.getNumberOfCameras() > 0 ? facing(0).name() : FacingMode.ENVIRONMENT.name());
            captureStops.add(ShadowCameraGrabber.start(frames, width, height, frameRate,
                    FacingMode.USER.name().equals(facing) ? Camera.CameraInfo.CAMERA_FACING_FRONT
                            : Camera.CameraInfo.CAMERA_FACING_BACK));
            return true;
        } catch (Exception e) {
            EnginePlatform.log("ERROR", "Capture from [" + (device != null ? device : "default devices") + "] failed: "
                    + e);
            return false;
        }
    }

    /** Records mono 16-bit PCM from the microphone and hands on a frame of it every 20 ms. */
    private void startMicrophone() {
        final int samples = SAMPLE_RATE * AUDIO_FRAME_MILLISECONDS / 1000;
        final AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(samples * 2,
                        AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT)));
        final Runnable read = new Runnable() {
            @Override
            public void run() {
                final short[] frame = new short[samples];
                microphone.read(frame, 0, samples);
                captured(audio, new AndroidAudioFrame(frame, SAMPLE_RATE, 1));
                handler.postDelayed(this, AUDIO_FRAME_MILLISECONDS);
            }
        };
        captureStops.add(() -> {
            handler.removeCallbacks(read);
            microphone.release();
        });
        microphone.startRecording();
        handler.postDelayed(read, AUDIO_FRAME_MILLISECONDS);
    }

    private void stopCapture() {
        for (Runnable stop : captureStops) {
            stop.run();
        }
        captureStops.clear();
    }

    /** A frame captured for the track: the app's frame-ready callback sees it before the track carries it. */
    private void captured(ShadowMediaStreamTrack track, Object frame) {
        if (!track.carries()) {
            return;
        }
        final UserMediaStream.FrameReadyForProcessingCallback callback = frameReadyCallbacks.get(track);
        final Object processed = ShadowFrameNotification.process(callback == null ? null : callback::onEvent, frame);
        if (processed != null) {
            track.accept(null, processed);
        }
    }

    @Implementation
    protected void applyOptionsNative(final UserMediaOptions userMediaOptions) {
        EnginePlatform.post(() -> {
            stopCapture();
            if (!ShadowMediaStream.of(mediaStream).ended) {
                startCapture(userMediaOptions);
            }
        });
    }

    @Implementation
    protected MediaStream getMediaStreamNative() {
        return mediaStream;
    }

    @Implementation
    protected void requestLastVideoFrameCapturedNative() {
        final UserMediaStream.LastFrameCapturedReceivedCallback callback = lastFrameCallback;
        final Object frame = video == null ? null : video.frame;
        if (callback != null && frame != null) {
            EnginePlatform.post(() -> callback.onEvent(realStream, frame));
        }
    }

    @Implementation
    protected void setLastVideoFrameCapturedReceivedCallbackNative(UserMediaStream.LastFrameCapturedReceivedCallback callback) {
        lastFrameCallback = callback;
    }

    @Implementation
    protected void setFrameReadyCallbackNative(MediaStreamTrack mediaStreamTrack,
                                               UserMediaStream.FrameReadyForProcessingCallback frameNotificationCallback) {
        if (frameNotificationCallback == null) {
            frameReadyCallbacks.remove(ShadowMediaStreamTrack.of(mediaStreamTrack));
        } else {
            frameReadyCallbacks.put(ShadowMediaStreamTrack.of(mediaStreamTrack), frameNotificationCallback);
        }
    }
}
