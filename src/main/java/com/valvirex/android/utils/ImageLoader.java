/*
 * Each instance keeps its own state: a 48-entry memory cache keyed by the source string, two
 * daemon worker threads and a handler for the main thread. displayImage checks the cache first;
 * otherwise a worker reads and decodes the picture, caches it and posts it back. The view's tag
 * decides whether the result still belongs to that view. release ends both the threads and the
 * cache, so the instance is not used after it.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (a file path or an http URL) into image views off the main thread, scaled down
 * to about a third of the screen's width, and keeps the recent ones in memory. A view shows the
 * picture last asked for it; a picture that can't be read leaves the view as it is.
 */
public class ImageLoader {

    /**
     * Smallest edge a decoded picture keeps before halving stops. It is at least 1 because a zero
     * target would keep the halving loop in decode true forever.
     */
    private final int targetSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cache counts entries, not bytes, since sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(48);
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public ImageLoader(Context context) {
        targetSize = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 3);
    }

    public void displayImage(final String source, final ImageView view) {
        // Tagging before any return makes the latest request win. A slower load for an earlier
        // source finds a different tag when it posts back and is dropped.
        view.setTag(source);
        Bitmap cached = cache.get(source);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(() -> {
            final Bitmap bitmap = decode(source);
            if (bitmap == null) {
                return;
            }
            cache.put(source, bitmap);
            mainHandler.post(() -> {
                if (source.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap decode(String source) {
        byte[] bytes;
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // Halves while both halved edges still reach targetSize. A 4000 by 3000 picture with
        // targetSize 360 goes to 2, then 4, then 8 (375 is still at least 360) and stops before
        // 16, giving 500 by 375. Bytes that are not a picture leave outWidth at -1, so the loop is
        // skipped and the decode below returns null.
        while (options.outWidth / (options.inSampleSize * 2) >= targetSize
                && options.outHeight / (options.inSampleSize * 2) >= targetSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Stops the loading and forgets the pictures. */
    public void release() {
        executor.shutdownNow();
        cache.evictAll();
    }
}
