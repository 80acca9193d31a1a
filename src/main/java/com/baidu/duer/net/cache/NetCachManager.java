/*
 * Caches request results under their key in two layers. One is a memory LruCache of up to 64
 * entries; the other is one file per key in the net folder of the app's cache dir, named by the
 * key's MD5. asyn_putObject fills memory at once and queues the file write. getSerial answers from
 * memory, or else queues a file read on the same worker and posts the result to the main thread.
 * The file layer needs NetTool.init first, because it takes the folder from that Context.
 */
package com.baidu.duer.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.utils.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Results of requests by key (their url): in memory, and in files under the app's cache folder
 * for those that can be serialised. Files are written and read on one worker thread, so a read
 * sees every earlier put.
 */
public class NetCachManager {

    private static final NetCachManager INSTANCE = new NetCachManager();

    /**
     * sizeOf is not overridden, so LruCache counts entries, not bytes. The 65th distinct key
     * evicts the least recently used one.
     */
    private final LruCache<String, Object> memory = new LruCache<>(64);
    /**
     * One thread does all file work in queue order. With more threads, a queued read could run
     * before an earlier write.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Gets the cached result; null when there is none. */
    public interface ReadCacheDataCallBack {
        void returnCacheData(Object obj);
    }

    public static NetCachManager getInstance() {
        return INSTANCE;
    }

    /** Reads the result stored under key and answers on the main thread. */
    public void getSerial(String tag, final String key, final ReadCacheDataCallBack callBack) {
        final Object inMemory = memory.get(key);
        if (inMemory != null) {
            // Even a memory hit answers through a post, so the callback always runs on the main
            // thread. When getSerial is called from the main thread, the callback runs after it
            // returns.
            mainHandler().post(() -> callBack.returnCacheData(inMemory));
            return;
        }
        worker.execute(() -> {
            // A value found in the file is handed to the callback but not put back into memory, so
            // every later miss reads the file again.
            final Object stored = readFile(key);
            mainHandler().post(() -> callBack.returnCacheData(stored));
        });
    }

    /** Stores value under key: in memory at once, in its file on the worker. */
    public void asyn_putObject(final String key, final Object value) {
        memory.put(key, value);
        // Values that are not Serializable live only in memory and are gone once evicted or when
        // the process ends.
        if (value instanceof Serializable) {
            worker.execute(() -> writeFile(key, (Serializable) value));
        }
    }

    /** The text stored under key, read now; null when there is none. */
    public String getString(String key) {
        Object value = memory.get(key);
        if (value == null) {
            // This reads the file on the calling thread, not the worker. A put whose write is
            // still queued is seen here only through memory.
            value = readFile(key);
        }
        // A stored value of any type other than String also gives null.
        return value instanceof String ? (String) value : null;
    }

    private static Handler mainHandler() {
        // Each call makes a new Handler, but all of them post to the same main looper.
        return new Handler(Looper.getMainLooper());
    }

    private static File file(String key) {
        Context context = NetTool.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "net");
        // mkdirs runs on every access, and its result is ignored, since it also returns false for
        // a folder that already exists.
        dir.mkdirs();
        return new File(dir, fileName(key));
    }

    /** A file name for the key: its MD5 in hex. */
    public static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as a positive number, and it drops leading zero
            // bytes. %032x pads with zeros, so a digest starting with 0x00 still gives 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object readFile(String key) {
        File file = file(key);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                CloseUtil.close(in);
            }
        }
    }

    private static void writeFile(String key, Serializable value) {
        File file = file(key);
        if (file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (IOException e) {
            // A failed write deletes the file, so no partial file is left for a later read.
            file.delete();
        } finally {
            if (out != null) {
                CloseUtil.close(out);
            }
        }
    }
}
