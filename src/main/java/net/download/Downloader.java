/*
 * Queues download tasks on one shared background thread, so downloads run one after another in the
 * order they were submitted.
 */
package net.download;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files in the background, one at a time.
 */
public class Downloader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Fetches url into destFilePath on a worker thread; the listener hears the end there.
     */
    public static DownloadTask download(URL url, String destFilePath, DownloadTask.Listener listener) {
        DownloadTask task = new DownloadTask(url, destFilePath, listener);
        // Returns at once; the download and its listener callbacks run later on the executor's
        // thread.
        EXECUTOR.execute(task);
        return task;
    }
}
