/*
 * Keeps one welcome image in a "welcome" folder under the app cache. downloadWelcomeImage writes
 * to a ".tmp" path first and only on success renames it to the final name. It then stores that
 * path as image1 of the database's welcome operation record. A failed download deletes the temp
 * file, so the current image is replaced only by a finished download.
 */
package com.valvirex.vulture.business;

import android.content.Context;
import android.os.Environment;

import com.valvirex.android.rest.model.WelcomeOperation;

import net.download.DownloadTask;
import net.download.Downloader;
import net.download.result.DownloadResult;

import java.io.File;
import java.net.URL;

public class WelcomeImageManager {

    private DatabaseAccessor mDatabaseAccessor;
    private final String DEFAULT_IMAGE_NAME = "welcome_image_file";
    private File cacheDir;

    public WelcomeImageManager(Context context, DatabaseAccessor databaseAccessor) {
        this.mDatabaseAccessor = databaseAccessor;
        init(context);
    }

    public void init(Context context) {
        File file;
        // The external cache is used only when media is mounted; otherwise the internal cache dir
        // is used. The folder is fixed here, so getTmpFileName and getWelcomeFileName return the
        // same paths for the life of this instance.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = context.getExternalCacheDir();
        } else {
            file = context.getCacheDir();
        }

        cacheDir = new File(file, "welcome");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    public String getCacheDir() {
        return cacheDir.getAbsolutePath();
    }


    public void downloadWelcomeImage(URL url) {
        Downloader.download(url, getTmpFileName(), new DownloadTask.Listener() {
            @Override
            public void onException(Exception exception) {
                deleteTmpFile();
                exception.printStackTrace();
            }

            @Override
            public void onDone(DownloadResult downloadResult) {
                File file = new File(getTmpFileName());
                if (file.exists()) {
                    file.renameTo(new File(getWelcomeFileName()));
                    // Only an existing record is updated. When there is none, the image stays on
                    // disk but no path is stored for it.
                    WelcomeOperation welcomeOperation = mDatabaseAccessor.queryWelcomeOperation();
                    if (welcomeOperation != null) {
                        welcomeOperation.setImage1(getWelcomeFileName());
                        mDatabaseAccessor.createOrUpdateWelcomeOperation(welcomeOperation);
                    }
                }
            }
        });
    }

    public String getTmpFileName() {
        return cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME + ".tmp";
    }

    public String getWelcomeFileName() {
         return cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME;
    }

    public void deleteWelcomeFile() {
        File file = new File(getWelcomeFileName());
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void deleteTmpFile() {
        File file = new File(getTmpFileName());
        if (file.exists()) {
            file.delete();
        }
    }
}
