/*
 * Builds Glide requests for image views through one app-wide RequestManager that it creates and
 * caches itself. Both public methods share load(), which sets the placeholder, the error image and
 * the caching, then add a bitmap transformation: a centred circle crop, or a shrink-and-box-blur
 * with an optional colour overlay. Each transformation's getId feeds Glide's cache key, so results
 * with different settings are cached apart.
 */
package com.valvirex.vulture.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;

import java.util.Collections;
import java.util.Set;

/**
 * Loads pictures into image views with Glide: a round avatar, or a blurred background. The
 * placeholder shows while loading and when there is no picture.
 */
public class GlideHelper {

    private static RequestManager requestManager;
    /**
     * The context the manager was built for, compared by identity to decide when to rebuild.
     */
    private static Context requestContext;

    private GlideHelper() {
    }

    /**
     * The app-wide request manager, as Glide.with(application) gives it: Glide.with's overloads
     * name support-library types that this build does not have.
     */
    private static synchronized RequestManager requests(Context context) {
        // Rebuilt only on the first call, or when the application context differs from the cached
        // one.
        if (requestContext != context.getApplicationContext()) {
            requestContext = context.getApplicationContext();
            requestManager = new RequestManager(requestContext, new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Reports started at once, so requests begin immediately and are never paused
                    // by any screen's lifecycle.
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return requestManager;
    }

    private static DrawableRequestBuilder<String> load(ImageView view, String url, int placeholderResId,
                                                       boolean skipCache,
                                                       RequestListener<String, GlideDrawable> listener) {
        // skipCache turns off both memory and disk caching; otherwise source and result are kept
        // on disk (DiskCacheStrategy.ALL).
        return requests(view.getContext()).load(url).placeholder(placeholderResId).error(placeholderResId)
                .skipMemoryCache(skipCache).diskCacheStrategy(skipCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL)
                .listener(listener);
    }

    public static void setCircleImageResource(ImageView view, String url, int placeholderResId, boolean skipCache,
                                              boolean crossFade, RequestListener<String, GlideDrawable> listener) {
        // crossFade animates the swap from the placeholder; otherwise the picture appears without
        // animation.
        DrawableRequestBuilder<String> request = load(view, url, placeholderResId, skipCache, listener)
                .bitmapTransform(new CircleTransformation(view.getContext()));
        (crossFade ? request.crossFade() : request.dontAnimate()).into(view);
    }

    /** overlayColor (ARGB) is laid over the blurred picture; 0 lays nothing. */
    public static void setBlurImageResource(ImageView view, String url, int placeholderResId, boolean skipCache,
                                            float radius, int overlayColor,
                                            RequestListener<String, GlideDrawable> listener) {
        load(view, url, placeholderResId, skipCache, listener)
                .bitmapTransform(new BlurTransformation(view.getContext(), radius, overlayColor)).into(view);
    }

    /** The largest centred circle of the picture. */
    static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The square's side is the shorter side. Example: a 300×200 picture gives size 200 and
            // a shift of (−50, 0), so columns 50 to 249 fill the circle.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix shift = new Matrix();
            shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(shift);
            paint.setShader(shader);
            // Pixels outside the circle stay transparent, because result starts empty in
            // ARGB_8888.
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            return "circle";
        }
    }

    /**
     * A box blur: the picture is shrunk (which blurs it by itself), blurred by the rest of the
     * radius horizontally and vertically, and shown stretched back.
     */
    static class BlurTransformation extends BitmapTransformation {

        /**
         * The shrink factor, applied to both the picture's sides and the requested radius.
         */
        private static final int SHRINK = 8;
        private final int radius;
        private final int overlayColor;

        BlurTransformation(Context context, float radius, int overlayColor) {
            super(context);
            // The radius is scaled to the shrunk picture and kept at 1 or more. Example: 25 gives
            // round(3.125) = 3; 2 gives round(0.25) = 0, which is raised to 1.
            this.radius = Math.max(1, Math.round(radius / SHRINK));
            this.overlayColor = overlayColor;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Each side is at least 1 pixel, so even a tiny picture works. Example: 100×60 shrinks
            // to 12×7.
            int width = Math.max(1, source.getWidth() / SHRINK);
            int height = Math.max(1, source.getHeight() / SHRINK);
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            // The first pass blurs rows of width pixels (step 1, rows width apart); the second
            // blurs columns of height pixels (step width, columns 1 apart). Together the two 1-D
            // passes make the 2-D box blur.
            pixels = boxBlur(boxBlur(pixels, width, height, 1, width), height, width, width, 1);
            // copy makes a mutable bitmap, which the Canvas below needs.
            Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(
                    Bitmap.Config.ARGB_8888, true);
            if (overlayColor != 0) {
                // drawColor draws in SRC_OVER mode, so the overlay's alpha sets how much of the
                // picture shows through.
                new Canvas(result).drawColor(overlayColor);
            }
            return result;
        }

        /** Averages each of `lines` lines of `length` pixels (step apart) over 2 * radius + 1 pixels. */
        private int[] boxBlur(int[] in, int length, int lines, int step, int lineStep) {
            int[] out = new int[in.length];
            for (int line = 0; line < lines; line++) {
                int start = line * lineStep;
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    // The window is clipped at the line's ends, and n counts only the pixels
                    // summed, so edge pixels average fewer values. Example: radius 3 at i = 0 sums
                    // k = 0..3, so n = 4.
                    for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                        int c = in[start + k * step];
                        // An unsigned shift, so an alpha of 128 or more is not sign-extended to a
                        // negative value.
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                    // Integer division truncates each channel; out is a new array, so each pass
                    // reads only its unblurred input.
                    out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            return out;
        }

        @Override
        public String getId() {
            // Built from the scaled radius, so requested radii 24 and 25 both give "blur3_" plus
            // the overlay and share cached results (24/8 = 3, and 25/8 = 3.125 rounds to 3).
            return "blur" + radius + "_" + overlayColor;
        }
    }
}
