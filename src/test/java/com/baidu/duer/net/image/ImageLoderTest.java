/*
 * Checks ImageLoder end to end against a local HTTP server. The first display fetches a PNG and
 * decodes it at the view's size. A second display of the same URL is answered from memory with no
 * new request. A 404 falls back to the error resource. The server counts every request it
 * receives, so the test can tell a cache hit from a fetch; the server is started on a free port
 * before each test and stopped after it.
 */
package com.baidu.duer.net.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.valvirex.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoderTest {

    /**
     * Any built-in resource id works here; the 404 case compares the resource the shown drawable
     * was created from against this id.
     */
    private static final int ERROR_IMAGE = android.R.drawable.ic_delete;

    private HttpServer server;
    /**
     * The server thread increments this while the test thread reads it, hence an atomic counter.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    /** Serves a 200 x 100 red PNG at /red.png, and 404 for anything else. */
    @Before
    public void startImageServer() throws Exception {
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        // Port 0 lets the OS pick a free port, which is read back into base once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Only the exact path /red.png gets the image; every other path gets a short text
            // body.
            byte[] answer = exchange.getRequestURI().getPath().equals("/red.png") ? image : "no such file".getBytes();
            // The status is chosen by comparing references, so it is 200 only when the image array
            // itself is being sent.
            exchange.sendResponseHeaders(answer == image ? 200 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopImageServer() {
        server.stop(0);
    }

    @Test
    public void showsTheImageSampledToTheViewThenFromTheCacheAndTheErrorImageOn404() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The 50 x 25 layout is a quarter of the 200 x 100 source on each side, so a decoded width
        // of 50 shows the bitmap was scaled to the view rather than kept at 200.
        view.setLayoutParams(new ViewGroup.LayoutParams(50, 25));
        ImageLoder.getInstance().displayImage(view, base + "/red.png", ERROR_IMAGE, true);
        // The first load is asynchronous, so the main looper is pumped until a drawable is set.
        AppHost.runUntil(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(50, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));

        // The count after the first fetch is the baseline that the cached display must leave
        // unchanged.
        int fetched = requests.get();
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoder.getInstance().displayImage(again, base + "/red.png", ERROR_IMAGE, true);
        // This is checked right after displayImage with no looper pumping, so a cached bitmap must
        // be set synchronously. assertSame requires the very same Bitmap instance, not an equal
        // copy.
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(fetched, requests.get());

        ImageView broken = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoder.getInstance().displayImage(broken, base + "/missing.png", ERROR_IMAGE, true);
        AppHost.runUntil(() -> broken.getDrawable() != null);
        // The Robolectric shadow records which resource a drawable was created from, which
        // identifies the error image.
        assertEquals(ERROR_IMAGE, shadowOf(broken.getDrawable()).getCreatedFromResId());
    }
}
