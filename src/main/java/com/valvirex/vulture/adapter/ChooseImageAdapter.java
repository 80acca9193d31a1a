/*
 * Acts both as the loader callbacks for a media-store query and as the grid's adapter.
 * onLoadFinished stores the cursor and refreshes the grid, and onLoaderReset drops it. Every row
 * read repositions that one shared cursor, so getImagePath, getItemId and getView all depend on
 * the cursor the loader last handed over.
 */
package com.valvirex.vulture.adapter;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvirex.android.utils.ImageLoader;
import com.valvirex.vulture.activity.business.SingleChooseImageActivity;
import com.zaijia.master.R;

/**
 * The phone's pictures from the media store, newest first, as square grid cells. It is also the
 * loader's callbacks: the loaded list shows, and the page's empty view hides when there are
 * pictures.
 */
public class ChooseImageAdapter extends BaseAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only the row id and the file path are read: getItemId uses the id, and the image loader uses
     * the path.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    private final SingleChooseImageActivity activity;
    private final ImageLoader imageLoader;
    private Cursor cursor;

    public ChooseImageAdapter(SingleChooseImageActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        // This passes true, to hide the empty view, only when the cursor has at least one row; a
        // null or empty cursor leaves it shown.
        activity.setEmptyViewHidden(data != null && data.getCount() > 0);
        notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is about to become unavailable, so the reference is dropped and getCount
        // falls back to 0.
        cursor = null;
        notifyDataSetChanged();
    }

    public String getImagePath(int position) {
        // Moves the shared cursor, so the position must be below getCount and the cursor must not
        // be null.
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getImagePath(position);
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_choose_image, parent, false));
        // The placeholder is set first so a recycled cell does not keep the previous picture while
        // the new one loads.
        cell.setImageResource(R.drawable.image_placeholder);
        imageLoader.displayImage(getImagePath(position), cell);
        return cell;
    }
}
