/*
 * Parses a multipart body from a stream one step at a time. The order of calls is skipPreamble,
 * then readHeaders and readBodyData for each part, then readBoundary to learn whether another part
 * follows. The constructor builds a prefix table for the delimiter, so bytes are read one at a
 * time and never pushed back. A body that holds a partial copy of the delimiter is still copied
 * exactly. Every byte goes through read, which raises an error at end of stream and reports
 * progress.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a multipart body part by part as it arrives. Each call blocks only until the bytes it
 * needs have come, so it works on a live stream that stays open. Parts are separated by the
 * delimiter CRLF "--" boundary (the first may come without its CRLF); the delimiter is followed by
 * CRLF when a part follows and by "--" at the end.
 */
public class MultipartStreamCopy {

    /** Told of each byte read. */
    public interface ProgressNotifier {
        void noteBytesRead(int count);
    }

    /** The stream ended, or went on, where the multipart format does not allow it. */
    public static class MalformedStreamException extends IOException {
        public MalformedStreamException(String message) {
            super(message);
        }
    }

    private final InputStream input;
    private final byte[] delimiter;
    /** fallback[i]: the longest proper prefix of delimiter[0..i] that also ends it. */
    private final int[] fallback;
    private final ProgressNotifier notifier;

    public MultipartStreamCopy(InputStream input, byte[] boundary, int bufSize, ProgressNotifier notifier) {
        // The buffer keeps the byte-at-a-time reads below from each becoming a read on the
        // underlying stream.
        this.input = new BufferedInputStream(input, bufSize);
        this.notifier = notifier;
        // The delimiter is CRLF, two dashes, then the boundary, so a 10-byte boundary gives a
        // 14-byte delimiter.
        delimiter = new byte[boundary.length + 4];
        delimiter[0] = '\r';
        delimiter[1] = '\n';
        delimiter[2] = '-';
        delimiter[3] = '-';
        System.arraycopy(boundary, 0, delimiter, 4, boundary.length);
        fallback = new int[delimiter.length];
        // This builds the standard prefix table. k is the length of the longest prefix that also
        // ends at i, and on a mismatch it falls back through shorter such prefixes instead of
        // starting again from zero.
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = fallback[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            fallback[i] = k;
        }
    }

    /** Skips to the first delimiter; true when a part follows it. */
    public boolean skipPreamble() {
        try {
            // Copying starts with 2 bytes counted as matched, so a stream that opens directly with
            // "--" and the boundary is accepted. With out null, the skipped bytes are discarded.
            copyToDelimiter(null, 2);
            return readBoundary();
        } catch (IOException e) {
            // A read failure gives false, the same as a closing delimiter right after the
            // preamble.
            return false;
        }
    }

    /** After a part's body and its delimiter: true when another part follows, false at the end. */
    public boolean readBoundary() throws IOException {
        int first = read();
        int second = read();
        // CRLF after the boundary means another part follows, and "--" marks the closing
        // delimiter.
        if (first == '\r' && second == '\n') {
            return true;
        }
        if (first == '-' && second == '-') {
            return false;
        }
        throw new MalformedStreamException("unexpected bytes after the boundary");
    }

    /** The part's header lines, up to and including the blank line. */
    public String readHeaders() throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        int size = 0;
        int last4 = 0;
        // last4 keeps the last four bytes read, shifted in one by one. The loop stops at CRLF
        // CRLF, or when the very first two bytes are CRLF, which means a part with no headers. For
        // example, "A: b\r\n\r\n" stops after 8 bytes.
        do {
            int b = read();
            headers.write(b);
            size++;
            last4 = (last4 << 8) | b;
        } while (!(size == 2 && last4 == 0x0d0a) && last4 != 0x0d0a0d0a);
        // toString decodes with the platform's default charset.
        return headers.toString();
    }

    /** Copies the part's body to out, and reads the delimiter after it; gives the body's size. */
    public int readBodyData(OutputStream out) throws IOException {
        return copyToDelimiter(out, 0);
    }

    /**
     * Copies bytes to out (when not null) up to the delimiter, of which the first matched bytes
     * are taken as read already.
     */
    private int copyToDelimiter(OutputStream out, int matched) throws IOException {
        int count = 0;
        // The loop ends only when every delimiter byte has matched, and the delimiter itself is
        // never written.
        while (matched < delimiter.length) {
            int b = read();
            // The bytes that no longer match equal the delimiter's own leading bytes, so they are
            // written out from delimiter. For example, body bytes "\r\n-Z" match 3 bytes, then 'Z'
            // fails. The table gives 0, so "\r\n-" is written and 'Z' is tried again from the
            // start.
            while (matched > 0 && b != (delimiter[matched] & 0xff)) {
                int keep = fallback[matched - 1];
                count += write(out, delimiter, matched - keep);
                matched = keep;
            }
            // & 0xff turns the signed delimiter byte into read's 0 to 255 range; otherwise bytes
            // above 127 would never match.
            if (b == (delimiter[matched] & 0xff)) {
                matched++;
            } else {
                count += write(out, new byte[]{(byte) b}, 1);
            }
        }
        return count;
    }

    private static int write(OutputStream out, byte[] bytes, int length) throws IOException {
        if (out != null) {
            out.write(bytes, 0, length);
        }
        // This returns length even when out is null, so skipping counts bytes the same way copying
        // does.
        return length;
    }

    private int read() throws IOException {
        int b = input.read();
        // A complete body always ends with the closing delimiter, so the stream ending anywhere
        // inside it is an error.
        if (b < 0) {
            throw new MalformedStreamException("the stream ended inside the multipart body");
        }
        if (notifier != null) {
            // Progress is reported once per byte.
            notifier.noteBytesRead(1);
        }
        return b;
    }
}
