/*
 * Shows a grid of images and hands the path of the tapped one back to the caller as the activity
 * result. The grid, its adapter and the image loader are set up only once read-storage permission
 * is known to be granted: either by the check at creation, or later when
 * onRequestPermissionsResult reports a grant for the storage request code. A denial shows an alert
 * and leaves the grid unset. The loader created during setup is released in onDestroy.
 */
package com.valvirex.vulture.activity.business;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valvirex.android.utils.DialogUtils;
import com.valvirex.android.utils.ImageLoader;
import com.valvirex.vulture.adapter.ChooseImageAdapter;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.valvirex.vulture.utils.AndroidPermissionUtils;
import com.zaijia.master.R;

import java.util.logging.Logger;

/**
 * 单图片选择
 */
public class SingleChooseImageActivity extends BaseNavigationActivity {

    /**
     * Used only to log the chosen image path.
     */
    private static final Logger LOGGER = Logger.getLogger(SingleChooseImageActivity.class.getSimpleName());

    /**
     * Loader id passed to initLoader; the adapter supplies the loader callbacks, so it receives
     * the loaded image data.
     */
    private static final int LOAD_IMAGE = 0;

    /**
     * Result extra key under which the chosen image path is returned.
     */
    public static final String KEY_IMAGE_PATH = "key_image_path";

    public final static int REQUST_CODE = 10000;

    /**
     * Layout toggled by setEmptyViewHidden.
     */
    private View mEmptyView;

    private GridView mGridView;
    private ChooseImageAdapter mSingleChooseImageAdapter;
    private ImageLoader mImageLoader;
    /**
     * Set only by the check in onCreate; a grant that arrives later through the permission
     * callback does not update it.
     */
    private boolean mHasStoragePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);
        setBaseContentView(R.layout.activity_content_single_img_chooser);
        mEmptyView = findViewById(R.id.empty_lyt);
        initNavigationBar();
        // Without the permission, initData is skipped here and runs only from the permission
        // callback.
        mHasStoragePermission = AndroidPermissionUtils.checkPermissionReadExternalStorage(this);
        if (mHasStoragePermission) {
            initData();
        }
    }
    private void initData() {
        // Created here and released in onDestroy.
        mImageLoader = new ImageLoader(getApplicationContext());
        mSingleChooseImageAdapter = new ChooseImageAdapter(this, mImageLoader);
        // A null args bundle is passed, so the loader gets no arguments.
        getLoaderManager().initLoader(LOAD_IMAGE, null, mSingleChooseImageAdapter);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setAdapter(mSingleChooseImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to a path through the adapter, which holds the loaded images.
                String imagePath = mSingleChooseImageAdapter.getImagePath(position);
                SingleChooseImageActivity.LOGGER.info("select image path : " + imagePath);
                Intent data = new Intent();
                data.putExtra(KEY_IMAGE_PATH, imagePath);
                // RESULT_OK plus the path extra is the whole result; the caller reads it with
                // KEY_IMAGE_PATH.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case AndroidPermissionUtils.REQUEST_READ_EXTERNAL_STORAGE: {
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    // On denial the grid is never built, so the screen stays without content.
                    DialogUtils.showAlert(getFragmentManager(), getString(R.string.storage_permission), R.string.dialog_alert_Known);
                }
                break;
            }
            default:
                // Other request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * true sets the empty layout to GONE and false makes it VISIBLE.
     */
    public void setEmptyViewHidden(boolean viewHidden) {
        mEmptyView.setVisibility(viewHidden ? View.GONE : View.VISIBLE);
    }

    private void initNavigationBar() {
        setNavigationTitle(R.string.all_photos);
        setBackTitle(R.string.photo);
        setNavigationBarType(3);
    }


    @Override
    protected void onDestroy() {
        // mImageLoader is still null when permission was never granted, because initData never
        // ran.
        if (mImageLoader != null) {
            mImageLoader.release();
        }
        super.onDestroy();
    }
}
