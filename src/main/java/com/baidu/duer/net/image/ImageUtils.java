/*
 * Works out the sizes for a scaled decode. getImageSize reads an image's dimensions without
 * decoding its pixels, and getImageViewSize finds the size the view will show it at.
 * calculateInSampleSize turns the two into a BitmapFactory sample factor.
 */
package com.baidu.duer.net.image;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Sizes for decoding an image no larger than the view that shows it.
 */
public class ImageUtils {

    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The image's size, read from its header only. */
    public static ImageSize getImageSize(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is built and only outWidth and outHeight are
        // filled, which are -1 when the stream cannot be decoded. The stream has been read from,
        // so decoding the pixels needs a fresh stream.
        BitmapFactory.decodeStream(is, null, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /** The view's size: laid out, else its layout params, else its max size, else the screen. */
    public static ImageSize getImageViewSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through like 0 to the checks
        // below.
        int width = view.getWidth() > 0 ? view.getWidth() : params != null ? params.width : 0;
        int height = view.getHeight() > 0 ? view.getHeight() : params != null ? params.height : 0;
        if (view instanceof ImageView) {
            // ImageView reports Integer.MAX_VALUE when no max size is set, and the next check
            // treats that as no size.
            width = width > 0 ? width : ((ImageView) view).getMaxWidth();
            height = height > 0 ? height : ((ImageView) view).getMaxHeight();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new ImageSize(width, height);
    }

    /** The largest power of two that keeps the decoded image at least as large as the target. */
    public static int calculateInSampleSize(ImageSize src, ImageSize target) {
        int sample = 1;
        // Each doubling must keep both sides at least as large as the target. For example, a
        // 4000x3000 image for a 1080x800 view halves to 2000x1500, which fits. It does not halve
        // to 1000x750, because 1000 is less than 1080, so the result is 2.
        while (src.width / (sample * 2) >= target.width && src.height / (sample * 2) >= target.height) {
            sample *= 2;
        }
        return sample;
    }
}
