/*
 * Lookup and storage of bitmaps keyed by their url; DoubleCache keeps them in memory and on disk.
 */
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

/**
 * Downloaded images by url.
 */
public interface ImageCache {

    /** null when there is none. */
    Bitmap get(String url);

    void put(String url, Bitmap bmp);
}
