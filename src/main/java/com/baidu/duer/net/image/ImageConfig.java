/*
 * Keeps the image folder path in one static volatile field, so a path set on one thread is seen by
 * loads on others. DoubleCache reads it on every get and put.
 */
package com.baidu.duer.net.image;

/**
 * Where downloaded images are kept on disk; none until a folder is given.
 */
public class ImageConfig {

    private static volatile String cacheDir;

    public static void putCacheDir(String path) {
        cacheDir = path;
    }

    public static String getCacheDir() {
        return cacheDir;
    }
}
