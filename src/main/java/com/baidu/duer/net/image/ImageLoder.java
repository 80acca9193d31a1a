/*
 * Shows a remote image in an ImageView through a lazily created singleton. A cached bitmap is used
 * at once when needCache is set; otherwise a request is made, and the response is decoded at a
 * sample size suited to the view, stored in the shared ImageCache and shown. On failure the
 * errorRes drawable is shown. setImageCache swaps the cache used by all later calls, and
 * setCachDir records a directory in ImageConfig.
 */
package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.duer.net.image.cache.DoubleCache;
import com.baidu.duer.net.image.cache.ImageCache;
import com.baidu.duer.net.utils.CloseUtil;
import com.h.a.a.b.b_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public class ImageLoder {
    /**
     * Shared by every displayImage call; setImageCache replaces it for all later lookups and
     * stores.
     */
    ImageCache imageCache = new DoubleCache();
    public static volatile ImageLoder instance = null;

    public static ImageLoder getInstance() {
        if (instance == null)
            synchronized (ImageLoder.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance; volatile makes the finished instance visible to other
                // threads.
                if (instance == null) {
                    instance = new ImageLoder();
                }
            }
        return instance;
    }

    /**
     * A cache hit sets the bitmap and makes no request. With needCache false, both the lookup and
     * the store after download are skipped.
     */
    public void displayImage(final ImageView imageView, final String url, final int errorRes, final boolean needCache) {
        if (needCache) {
            Bitmap bitmap = imageCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        com.h.a.a.b_2.d().a(url).a((Object) imageView.getClass().getSimpleName()).a().b(new b_2() {
            @Override
            public void onError(Call call, Exception e) {
                imageView.setImageResource(errorRes);
            }

            @Override
            public void onResponse(Object o) {
                // A null result covers a failed decode, because responseToStream returns null
                // rather than throwing.
                if (o == null)
                    imageView.setImageResource(errorRes);
                else {
                    Bitmap bitmap = (Bitmap) o;
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else
                        imageView.setImageResource(errorRes);
                }
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                // Decoding here means the cache holds the down-sampled bitmap rather than the
                // full-size image.
                Bitmap bitmap = responseToStream(response, imageView, url);
                // Only non-null bitmaps are stored, so a failed decode is tried again on the next
                // call.
                if (needCache && bitmap != null) {
                    imageCache.put(url, bitmap);
                }

                return bitmap;
            }


        });
    }

    /**
     * Reads the image twice: first to measure its size for ImageUtils.calculateInSampleSize, then
     * to decode it. Any exception gives null.
     */
    private Bitmap responseToStream(Response response, ImageView view, String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = response.body().byteStream();
            int sampleSize = ImageUtils.calculateInSampleSize(ImageUtils.getImageSize(is),
                    ImageUtils.getImageViewSize(view));
            try {
                // The size probe has already consumed bytes; without the rewind, decodeStream
                // would start mid-stream.
                is.reset();
            } catch (IOException e) {
                // the stream cannot be rewound, so fetch the image again
                is = com.h.a.a.b_2.d().a(url).a().d().body().byteStream();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // For example, a sample size of 4 decodes a 2000x1600 image as 500x400, a sixteenth of
            // the pixels.
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            // on failure the bitmap stays null
        } finally {
            // Closes whichever stream was decoded, the first one or the refetched one.
            if (is != null)
                CloseUtil.close(is);
        }
        return bitmap;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setCachDir(String path) {
        // An empty path, or external storage not in the "mounted" state, leaves the setting
        // unchanged.
        if (!TextUtils.isEmpty(path) && "mounted".equals(Environment.getExternalStorageState())) {
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            // If mkdirs fails, ImageConfig is not updated.
            if (dir.exists())
                ImageConfig.putCacheDir(path);
        }
    }

    public void cancel(String tag) {
        com.h.a.a.b_2.a().a((Object) tag);
    }

}
