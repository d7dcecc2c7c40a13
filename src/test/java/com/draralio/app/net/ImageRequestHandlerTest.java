/*
 * Loads a screenshot through Picasso twice with its memory cache off. The first load fetches the
 * image and writes it to ScreenshotCache; the second is served from that file without contacting
 * the server. Telemetry counts one load from each source.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.draralio.app.AppTest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.Test;

public class ImageRequestHandlerTest extends AppTest {

    @Test
    public void aScreenshotIsDownloadedOnceThenServedFromThePhone() throws Exception {
        // A custom-scheme URI: the path carries the screenshot id, and the "u" query parameter
        // carries the address to fetch it from.
        Uri uri = new Uri.Builder().scheme("draralio-shot").authority("screenshot").appendPath("sc-1")
                .appendQueryParameter("u", server.baseUrl() + "files/screenshots/sc-1").build();

        assertNotNull(load(uri));
        File cached = ScreenshotCache.fileFor(context, "sc-1");
        assertTrue(cached.length() > 0);
        // Clears the server's recorded requests, so an empty list afterwards proves the second
        // load stayed on the phone.
        server.reset();
        assertNotNull(load(uri));

        assertEquals(1, Telemetry.metrics.get("screenshot_image.network")[0]);
        assertEquals(1, Telemetry.metrics.get("screenshot_image.phone")[0]);
        assertTrue(server.requests().isEmpty());
    }

    /** Picasso loads off the main thread, through the handler that App registers. */
    private static Bitmap load(Uri uri) throws Exception {
        // Picasso's blocking get() is refused on the main thread, so it runs on a one-off
        // executor. NO_CACHE makes the second load reach the handler again instead of Picasso's
        // memory cache.
        return Executors.newSingleThreadExecutor()
                .submit(() -> Picasso.get().load(uri).memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE).get())
                .get();
    }
}
