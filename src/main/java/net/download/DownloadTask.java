/*
 * Runs one blocking HTTP GET and streams the response body into a local file, then reports the
 * outcome to the listener once: onException for any failure, otherwise onDone. Downloader creates
 * the task and hands it to its executor, so run does all its work on that worker thread.
 */
package net.download;

import net.download.result.DownloadResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download: the answer's body is written to the destination path, then the listener hears
 * onDone, or onException when the request, an HTTP error status or the writing fails.
 */
public class DownloadTask implements Runnable {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final URL url;
    private final String destFilePath;
    private final Listener listener;

    DownloadTask(URL url, String destFilePath, Listener listener) {
        this.url = url;
        this.destFilePath = destFilePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The try-with-resources closes the response, and with it the body stream, whether the
        // copy succeeds or throws.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // A status outside 2xx becomes an IOException, so it takes the same onException path
            // as network and file errors.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(destFilePath)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports end of stream with -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            listener.onException(e);
            return;
        }
        // This line is reached only when nothing above threw, and by then the output stream is
        // closed, so the file is complete.
        listener.onDone(new DownloadResult());
    }

    public interface Listener {
        void onException(Exception exception);

        void onDone(DownloadResult downloadResult);
    }
}
