/*
 * Splits a multipart HTTP body into parts and hands each part's body, as a string, to a listener.
 * A caller first takes the boundary from the response's Content-Type with getBoundary, then calls
 * parse. parse reads the stream through MultipartStreamCopy: it skips the preamble, then for each
 * part reads its header block and its body, then reads the next boundary. Any exception ends the
 * loop and reports onStreamClosed; a stream that ends without an error reports nothing.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class MultipartParser {
    IMultipartParserListener listener;

    public interface IMultipartParserListener {
        void onPartReceived(String json);
        void onStreamClosed();
    }

    public MultipartParser(IMultipartParserListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the response has no Content-Type header or that header has no boundary
     * parameter.
     */
    public static String getBoundary(Response response) {
        String contentType = response.header("Content-Type");
        return extractHeaderParam(contentType, "boundary");
    }

    private static String extractHeaderParam(String headerString, String paramName) {
        if (headerString == null || paramName == null) {
            return null;
        }
        String[] params = headerString.split(";");
        for (String param : params) {
            param = param.trim();
            if (param.startsWith(paramName)) {
                // Drops the name and the one character after it, taken to be '=', then strips one
                // leading and one trailing quote. For example, ' boundary="abc"' trims to
                // 'boundary="abc"', then becomes '"abc"', then 'abc'.
                return param.substring(paramName.length() + 1).replaceAll("(^\")|(\"$)", "").trim();
            }
        }
        return null;
    }

    public void parse(InputStream stream, String boundary, final int start) {
        // The boundary bytes use the platform default charset, and 8192 is the buffer size handed
        // to the stream.
        MultipartStreamCopy multipartStream = new MultipartStreamCopy(stream, boundary.getBytes(), 8192, null);
        parseStream(multipartStream, start);
    }

    private void parseStream(MultipartStreamCopy multipartStream, int start) {
        try {
            boolean nextPart = multipartStream.skipPreamble();
            while (nextPart) {
                parsePart(multipartStream, start);
                nextPart = multipartStream.readBoundary();
            }
        } catch (Exception e) {
            if (listener != null) {
                ConsoleLogger.printDebugInfo(MultipartParser.class, "parseMultipartStream exception: "+e.getMessage());
                listener.onStreamClosed();
            }
        }
    }

    private void parsePart(MultipartStreamCopy multipartStream, int start) throws IOException {
        // The header block is read first so that the body read begins after it.
        parseHeaders(multipartStream);
        byte[] body = readPartBody(multipartStream, start);
        // The bytes are decoded with the platform default charset.
        notifyPart(new String(body, 0, body.length), start);
    }

    /**
     * Names are trimmed and lower-cased, and each value is split off at the first colon, so
     * 'Content-Type: a:b' maps content-type to a:b. Lines without a colon are skipped, and a
     * repeated name keeps its last value. Read failures are rethrown unwrapped.
     */
    private Map<String, String> parseHeaders(MultipartStreamCopy multipartStream) {
        try {
            String headerPart = multipartStream.readHeaders();
            BufferedReader reader = new BufferedReader(new StringReader(headerPart));
            Map<String, String> headers = new HashMap<String, String>();
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                if (isBlank(line) || !line.contains(":")) {
                    line = reader.readLine();
                    continue;
                }

                int idx = line.indexOf(":");
                String header = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                headers.put(header.toLowerCase(), value);
                line = reader.readLine();
            }
            return headers;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    private static boolean isBlank(CharSequence s) {
        if (s == null || s.length() == 0) {
            return true;
        }

        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    private byte[] readPartBody(MultipartStreamCopy multipartStream, int start) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        multipartStream.readBodyData(output);
        return output.toByteArray();
    }

    private void notifyPart(String json, int start) {
        if (listener != null) {
            listener.onPartReceived(json);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // T is erased, so the cast checks nothing and e is thrown unchanged. The RuntimeException
        // return type lets callers write throw rethrow(e).
        throw (T)e;
    }
}
