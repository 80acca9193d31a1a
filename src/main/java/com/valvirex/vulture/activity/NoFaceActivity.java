/*
 * Two buttons each set a result and finish; the screen reads the intent's type only to word the
 * retry button.
 */
package com.valvirex.vulture.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

/**
 * Says that no face was found in the picture. Retry answers RESULT_OK (the caller picks a picture
 * again from the same source, which the intent type names: "type_camera" or "type_gallery");
 * giving up answers RESULT_CANCELED.
 */
public class NoFaceActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_no_face);
        setNavigationTitle(R.string.face_detection_title);
        setNavigationBarType(3);
        TextView retry = (TextView) findViewById(R.id.no_face_retry);
        // Only the exact type "type_camera" picks the camera wording; any other type, or none,
        // shows the gallery wording.
        retry.setText("type_camera".equals(getIntent().getType()) ? R.string.no_face_retry_camera
                : R.string.no_face_retry_gallery);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.no_face_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This matches what leaving by the back button gives, since no result set means
                // RESULT_CANCELED, so both ways out look the same to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
