/*
 * Keeps bitmaps by url in two places. One is a memory LruCache sized in bytes to an eighth of the
 * heap's maximum; the other is PNG files named by the url's MD5 in the ImageConfig folder. get
 * checks memory, then the file, and puts a decoded file back into memory; put writes to both.
 * Until a folder is set, only memory is used.
 */
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.baidu.duer.net.cache.NetCachManager;
import com.baidu.duer.net.image.ImageConfig;
import com.baidu.duer.net.utils.CloseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images in memory (an eighth of the heap), and as PNG files in the ImageConfig folder once one
 * is set.
 */
public class DoubleCache implements ImageCache {

    private final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Entries are counted by pixel bytes, so the limit is in bytes. A 1000x1000
                    // ARGB_8888 bitmap counts 4,000,000.
                    return value.getByteCount();
                }
            };

    @Override
    public Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        File file = bitmap == null ? file(url) : null;
        if (file != null && file.exists()) {
            // The file is decoded on the calling thread.
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void put(String url, Bitmap bmp) {
        memory.put(url, bmp);
        File file = file(url);
        if (file != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality of 100 has no effect. The write happens on the
                // calling thread.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write removes the file, so get does not try to decode a half-written
                // PNG.
                file.delete();
            } finally {
                if (out != null) {
                    CloseUtil.close(out);
                }
            }
        }
    }

    private static File file(String url) {
        String dir = ImageConfig.getCacheDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, NetCachManager.fileName(url) + ".png");
    }
}
