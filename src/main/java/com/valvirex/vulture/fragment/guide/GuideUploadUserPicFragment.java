/*
 * The button first checks the camera and storage permissions and asks the activity for them if any
 * is missing. Otherwise, pickPicture opens a chooser over the content pickers, with the camera as
 * an extra choice. onActivityResult reads the picture on a worker thread, uploads it through the
 * service and posts the outcome to the main thread. There the activity gets isFace with the bytes,
 * or a toast shows the error. The button is disabled from the result until the upload ends.
 */
package com.valvirex.vulture.fragment.guide;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.ServiceManager;
import com.zaijia.master.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guide step: the user takes or picks a picture, the service uploads it as the profile picture,
 * and the activity learns whether the server found a face in it.
 */
public class GuideUploadUserPicFragment extends Fragment {

    public interface UploadPicListener {
        void onUploadPicDone(boolean isFace, byte[] data);
    }

    /** Asked through the activity, which answers it with pickPicture. */
    private static final int REQUEST_PERMISSIONS = 4;
    /**
     * This request code is matched in onActivityResult; any other result is ignored there.
     */
    private static final int REQUEST_PICTURE = 5;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View pickButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_upload_user_pic, container, false);
        pickButton = view.findViewById(R.id.btn_pick_picture);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String permission : PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                        // One missing permission is enough to ask for both. The request goes
                        // through the activity, so its result reaches the activity, not this
                        // fragment.
                        getActivity().requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
                        return;
                    }
                }
                pickPicture();
            }
        });
        return view;
    }

    /** Opens the camera or the phone's pictures. */
    public void pickPicture() {
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                getString(R.string.guide_pick_picture));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        startActivityForResult(chooser, REQUEST_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled picks, other request codes and results without data end here, with the button
        // still enabled.
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        pickButton.setEnabled(false);
        // The resolver is taken on the main thread, because getActivity can return null once the
        // fragment is detached while the worker runs.
        final ContentResolver resolver = getActivity().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] picture = readPicture(resolver, data);
                    boolean isFace = ServiceManager.getService().uploadProfilePicture(picture);
                    done(isFace, picture, null);
                } catch (Exception e) {
                    done(false, null, e.getMessage());
                }
            }
        }).start();
    }

    /** A picked picture comes as a Uri, the camera's as a bitmap. */
    private static byte[] readPicture(ContentResolver resolver, Intent data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With no Uri, the picture is the bitmap in the extras' "data" entry, encoded as JPEG at
        // quality 90 out of 100.
        if (data.getData() == null) {
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }
        try (InputStream in = resolver.openInputStream(data.getData())) {
            byte[] buffer = new byte[8192];
            // Copies the stream in 8192-byte chunks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private void done(final boolean isFace, final byte[] picture, final String failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result is dropped when the fragment is no longer attached, since there is no
                // activity to tell.
                if (!isAdded()) {
                    return;
                }
                pickButton.setEnabled(true);
                // picture is null exactly on failure; for example, a failure whose exception has
                // no message shows the text "null".
                if (picture == null) {
                    AlertUtil.showToast(String.valueOf(failure));
                } else {
                    ((UploadPicListener) getActivity()).onUploadPicDone(isFace, picture);
                }
            }
        });
    }
}
