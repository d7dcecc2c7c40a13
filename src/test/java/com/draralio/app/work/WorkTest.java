/*
 * Base for the Work tab's Robolectric tests: it plays the phone's side of a screen capture and
 * clears the capture code's shared static state after each test. The ScreenFrames shadow,
 * registered through the class's @Config and so inherited by every subclass, makes each captured
 * image read back as a solid screenColor buffer. granted() builds the consent answer. Its
 * projection proxy stores the callback handed to start in projectionCallback, so a test can later
 * act as the system through it. forgetCaptureStatics wipes StatusTracker, ProgressState and that
 * callback, so no test sees another's counts or listeners.
 */
package com.draralio.app.work;

import android.content.Intent;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;

import com.draralio.app.AppTest;

import app.overlay.ProgressState;
import app.overlay.StatusTracker;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

/**
 * The Work tab and the capture service. The phone's side of a capture is played here: the consent
 * screen's answer carries a media projection, and a mirrored frame holds what the screen shows.
 */
@Config(shadows = WorkTest.ScreenFrames.class)
public abstract class WorkTest extends AppTest {

    /** What the screen shows: every mirrored frame is this one colour. */
    static final int screenColor = 0xff1565c0;

    /** The system's side of the projection, once the app has started it. */
    static IMediaProjectionCallback projectionCallback;

    /** Robolectric's frames have no pixel planes; the compositor fills them with the screen's colour. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenFrames extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The shadowed real image, so width and height come from the frame the reader actually
         * produced.
         */
        @RealObject Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = image.getWidth();
            // Four bytes per pixel, built fresh on each call; a 2×3 frame gives 2·3·4 = 24 bytes,
            // filled by six putInt calls.
            ByteBuffer pixels = ByteBuffer.allocate(width * image.getHeight() * 4);
            while (pixels.hasRemaining()) {
                pixels.putInt(screenColor);
            }
            // A single plane whose row stride is width·4 and pixel stride 4, so rows carry no
            // padding and a reader indexing row·stride + column·4 stays inside the buffer.
            return new Image.Plane[] {new Image.Plane() {
                public int getRowStride() { return width * 4; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    /** What the Work tab's pickers save for a job and one of its links. */
    protected void chooseLink(String jobId, String linkId, String text) {
        // commit() writes synchronously, so the values are readable before the test's next step;
        // apply() would only schedule the write.
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", jobId).putString("postLinkId", linkId)
                .putString("postLink", "https://www.facebook.com/post/" + linkId).putString("postLinkText", text).commit();
    }

    /** The screen-capture consent's answer, as the system gives it: the token of a granted projection. */
    protected static Intent granted() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(WorkTest.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        projectionCallback = (IMediaProjectionCallback) args[0];
                    }
                    // A null return from a proxy method with a primitive return type throws
                    // NullPointerException on unboxing. So boolean methods answer true, int
                    // methods answer 0, and everything else answers null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface with this descriptor hand back the proxy
        // itself, so IMediaProjection.Stub.asInterface gets it directly and never makes a binder
        // transaction.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @After
    public void forgetCaptureStatics() {
        // These are static fields, so they outlive a single test; resetting them here stops
        // listeners and counters leaking into the next test.
        StatusTracker.LISTENERS.clear();
        StatusTracker.active = false;
        StatusTracker.attemptCount = StatusTracker.successCount = StatusTracker.pendingCount = StatusTracker.errorCount = 0;
        StatusTracker.lastSource = StatusTracker.lastValue = StatusTracker.lastMessage = null;
        StatusTracker.lastStatus = null;
        ProgressState.listeners.clear();
        ProgressState.job = null;
        ProgressState.link = null;
        ProgressState.key = null;
        ProgressState.day = -1;
        ProgressState.loading = ProgressState.dirty = false;
        ProgressState.handler = null;
        projectionCallback = null;
    }
}
