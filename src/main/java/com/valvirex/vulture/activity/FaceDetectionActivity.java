/*
 * Shows the picture with ImageLoader while waiting, then sends the upload once BaseServiceActivity
 * reports the view and service ready. The screen finishes when the service's message 6025 arrives
 * in onMessage, and the result depends only on the class of that message's object.
 */
package com.valvirex.vulture.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.widget.ImageView;

import aidl.NemoAidlService;

import com.valvirex.android.rest.model.FaceMetaData;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.ImageLoader;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

/**
 * Uploads a picture as a new face of a device and answers with it. The picture is the intent's
 * data (a camera photo) or String "key_image_path" (a gallery picture); "user_id" is the face's
 * name, long "nemo_id" the device and "face_origin" the face list. Answers RESULT_OK with
 * Parcelable "faceMeta" when the server found a face, RESULT_OK without it when it found none, and
 * RESULT_CANCELED when the upload failed.
 */
public class FaceDetectionActivity extends BaseNavigationActivity {

    public static final String KEY_FACE_META = "faceMeta";

    private ImageLoader imageLoader;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_face_detection);
        setNavigationTitle(R.string.face_detection_title);
        setNavigationBarType(3);
        Uri photo = getIntent().getData();
        // A camera photo comes as a URI whose path is used as a file path; otherwise the gallery
        // path extra is read.
        imagePath = photo != null ? photo.getPath() : getIntent().getStringExtra("key_image_path");
        imageLoader = new ImageLoader(this);
        imageLoader.displayImage(imagePath, (ImageView) findViewById(R.id.face_detection_image));
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService service) {
        try {
            // A missing "nemo_id" is sent as 0.
            service.uploadFace(getIntent().getLongExtra("nemo_id", 0), getIntent().getStringExtra("user_id"),
                    getIntent().getStringExtra("face_origin"), imagePath);
        } catch (RemoteException e) {
            // A failed call to the service ends the screen at once as a failed upload.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Every other message is ignored, so the screen keeps waiting until 6025 comes.
        if (msg.what != 6025) {
            return;
        }
        if (msg.obj instanceof FaceMetaData) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_FACE_META, (FaceMetaData) msg.obj));
        } else if (msg.obj instanceof RestMessage) {
            setResult(RESULT_OK, new Intent());
        } else {
            // Any other object, including null, counts as a failed upload.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        imageLoader.release();
        super.onDestroy();
    }
}
