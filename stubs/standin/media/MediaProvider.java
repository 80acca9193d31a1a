/*
 * Stand-in for the phone's media store (authority media), which Robolectric does not have: its
 * images table lists the picture files (.jpg, .jpeg, .png) in the app's files/Pictures folder,
 * newest first, with the _id, _data, _display_name, date_added and mime_type columns. Selection and
 * sort order are not read. The host registers it; the app itself never declares it.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE};

    /** Where the phone's pictures are. */
    public static File picturesDir(Context context) {
        return new File(context.getFilesDir(), "Pictures");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = picturesDir(getContext()).listFiles(
                (dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        List<File> pictures = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = 0; i < pictures.size(); i++) {
            File file = pictures.get(i);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                switch (column) {
                    case MediaStore.Images.Media._ID:
                        // The _id is the file's place in the newest-first list, so a picture's id
                        // shifts whenever a newer file appears, whereas real media store ids stay
                        // fixed for each item.
                        row.add(i + 1);
                        break;
                    case MediaStore.Images.Media.DATA:
                        row.add(file.getAbsolutePath());
                        break;
                    case MediaStore.Images.Media.DISPLAY_NAME:
                        row.add(file.getName());
                        break;
                    case MediaStore.Images.Media.DATE_ADDED:
                        row.add(file.lastModified() / 1000);
                        break;
                    case MediaStore.Images.Media.MIME_TYPE:
                        row.add(file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                        break;
                    default:
                        row.add(null);
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the pictures are the files in " + picturesDir(getContext()));
    }

    /**
     * Update and delete here change nothing and report zero rows, where the real media store edits
     * or removes the item.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
