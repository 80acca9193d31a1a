/*
 * Offers three buttons and finishes on any of them; only the two source buttons set a result.
 */
package com.valvirex.android.utils.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaijia.master.R;

/**
 * Asks where a picture comes from: answers RESULT_OK with int "PICKING_WAY" (1 the camera, 2 the
 * gallery); cancel answers RESULT_CANCELED.
 */
public class ImagePickingWayActivity extends Activity implements View.OnClickListener {

    public static final String PICKING_WAY = "PICKING_WAY";
    public static final int WAY_CAMERA = 1;
    public static final int WAY_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picking_way);
        findViewById(R.id.picking_camera).setOnClickListener(this);
        findViewById(R.id.picking_gallery).setOnClickListener(this);
        findViewById(R.id.picking_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than cancel or camera counts as the gallery. Cancel sets no
        // result, so the caller gets the default RESULT_CANCELED.
        if (v.getId() != R.id.picking_cancel) {
            setResult(RESULT_OK, new Intent().putExtra(PICKING_WAY,
                    v.getId() == R.id.picking_camera ? WAY_CAMERA : WAY_GALLERY));
        }
        finish();
        // Passing zero for both animations closes the screen without the usual exit transition.
        overridePendingTransition(0, 0);
    }
}
