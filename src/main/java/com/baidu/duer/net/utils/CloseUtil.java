/*
 * Closes a stream and drops any IOException from the close. A null argument throws
 * NullPointerException, so callers here check for null first.
 */
package com.baidu.duer.net.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

    /** Closes quietly. */
    public static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }
}
