/*
 * Shows a device's faces in a grid, lets the user switch each face on or off for the "kidguard"
 * origin through the bound AIDL service, and runs a chain of screens to add a new face. The list
 * comes in through the launching intent and is replaced whenever the service answers a face meta
 * request, which is sent when the service is ready and on each NOTIFY_FACE_CHANGE bus event. The
 * current list is handed back as the activity result after each change and on pause. Adding a face
 * chains activities by request code: picking way (4), camera (1) or gallery, a name (6), detection
 * (5), and a no-face screen (7) that loops back to a new photo, with faceDetectionIntent and
 * tempFile carrying state between steps until releaseResource clears them.
 */
package com.valvirex.vulture.activity.business.child;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valvirex.android.rest.model.FaceMetaData;
import com.valvirex.android.rest.model.FaceMetaResponse;
import com.valvirex.android.rest.model.StatEvent;
import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DialogUtils;
import com.valvirex.android.utils.activity.CameraActivity;
import com.valvirex.android.utils.activity.ImagePickingWayActivity;
import com.valvirex.android.view.ExpandGridView;
import com.valvirex.shared.RxNullArgs;
import com.valvirex.vulture.adapter.FaceListAdapter;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.valvirex.vulture.activity.FaceDetectionActivity;
import com.valvirex.vulture.activity.FaceNameActivity;
import com.valvirex.vulture.activity.NoFaceActivity;
import com.valvirex.vulture.activity.business.SingleChooseImageActivity;
import com.valvirex.vulture.utils.AndroidPermissionUtils;
import com.valvirex.vulture.view.CustomLinearLayout;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zaijia.master.R;

import aidl.NemoAidlService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

/**
 * Receives taps on grid faces from FaceListAdapter and, through BaseServiceActivity, the bound
 * service and its messages.
 */
public class ChildrenSelectionActivity extends BaseServiceActivity implements FaceListAdapter.OnFaceClickListener {

    private static final Logger LOGGER = Logger
            .getLogger("ChildrenSelectionActivity");
    public static final String KEY_DEVICE = "key_device";
    public static final String KEY_USERS = "key_users";
    /**
     * Read as a long in onCreate; a missing extra gives a device id of 0.
     */
    public static final String KEY_DEVICE_ID = "key_device_id";
    /**
     * Fixed name in the external storage root, so every camera launch reuses and overwrites the
     * same file.
     */
    private static final String PHOTO_FILE_NAME = "temp_nemo_avatar_photo.jpg";

    public static final int RESULT_CODE = 1;

    private ExpandGridView gridview;
    private FaceListAdapter adapter;
    private UserProfile loginUser = null;
    private NemoAidlService mService;
    private File tempFile;
    private boolean mHasCamera;
    private View actionBar;
    private View contentView;
    private View emptyTipsView;
    private long mNemoId;
    private View addFaceButton;
    /**
     * Compared with getNumberOfUnlockParent, which counts faces whose isEnabled is false, not
     * enabled ones.
     */
    public static final int MAX_NUMBER_OF_UNLOCK_PARENT = 10;
    /**
     * Held in display order and changed in place; the same list is given to the adapter and put
     * into the activity result.
     */
    private ArrayList<FaceMetaData> mFaceList;
    private CustomLinearLayout customLinearLayout;
    /**
     * Null when no add is in progress; after a photo is picked it holds the image, and after the
     * name step it also holds "user_id".
     */
    private Intent faceDetectionIntent;
    private RelativeLayout mainFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_selection);
        RxBus.get().register(this);
        // Zero is used as the device id when the extra is absent.
        mNemoId = getIntent().getLongExtra(KEY_DEVICE_ID, 0);

        ArrayList<FaceMetaData> list = getIntent()
                .getParcelableArrayListExtra(KEY_USERS);
        LOGGER.info("facelist:" + list);
        // Reversing turns [A, B, C] into [C, B, A]; the 6024 handler reverses the service data the
        // same way, so both sources show in one order.
        if (list != null) {
            Collections.reverse(list);
            mFaceList = list;
            LOGGER.info("mFaceList:" + mFaceList);
            RxBus.get().post(new StatEvent("app_child_protection_count", new String[]{String.valueOf(mFaceList.size())}));
        } else {
            mFaceList = new ArrayList<FaceMetaData>();
        }
        // The scroll view from this layout is scrolled to the bottom by imagePick before a photo
        // is picked.
        customLinearLayout = new CustomLinearLayout(this);
        customLinearLayout.getScrollView().setVerticalScrollBarEnabled(false);

        mainFrame = (RelativeLayout)findViewById(R.id.main_view);
        mainFrame.addView(customLinearLayout.getOutsideLayout());

        emptyTipsView = findViewById(R.id.empty_tips);
        LayoutInflater inflater = getLayoutInflater();
        // With attachToRoot true, inflate returns the root, so contentView and actionBar both
        // refer to customLinearLayout and their findViewById calls search everything inflated into
        // it.
        contentView = inflater.inflate(R.layout.family_selection_list, customLinearLayout,
                true);

        gridview = (ExpandGridView)contentView.findViewById(R.id.gridview);

        actionBar = inflater.inflate(R.layout.family_selection_action_bar, customLinearLayout, true);
        addFaceButton = actionBar.findViewById(R.id.add_face);
        actionBar.findViewById(R.id.nemo_member_add_title).setVisibility(View.INVISIBLE);

        adapter = new FaceListAdapter(this, mNemoId, true);
        adapter.setOnFaceClickListener(this);
        gridview.setAdapter(adapter);
        // Runs before the service is ready, so the first render uses the intent's list or shows
        // the empty tips.
        updateFaceList();

        addFaceButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks adding once 10 or more faces are disabled; for example 12 faces with 10
                // disabled gives a count of 10 and shows the toast for 8 seconds.
                if (getNumberOfUnlockParent() >= MAX_NUMBER_OF_UNLOCK_PARENT) {
                    AlertUtil.showToastFor(R.string.remote_face_unlock_parent_too_more_toast,
                            8000);
                    return;
                }

                // When the check passes, the picker opens at once and the button fades to alpha 0;
                // the request-code-4 result restores alpha 1. When it fails, the storage branch of
                // onRequestPermissionsResult calls imagePick after a grant, without the fade.
                if (AndroidPermissionUtils.checkPermissionReadExternalStorage(ChildrenSelectionActivity.this)) {
                    imagePick();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                    animator.setDuration(250);
                    animator.start();
                }
            }
        });
    }

    private void imagePick() {
        ScrollView scrollView = customLinearLayout.getScrollView();
        scrollView.scrollTo(0,scrollView.getBottom());

        // Request code 4 comes back to onActivityResult, which branches to camera or gallery.
        startActivityForResult(new Intent(ChildrenSelectionActivity.this,
                ImagePickingWayActivity.class),4);
        // Passing 0 for both animations opens the picker without a transition.
        overridePendingTransition(0, 0);
        RxBus.get().post(new StatIncrease("kidguard_click_add_face"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering NOTIFY_FACE_CHANGE to a
        // destroyed activity.
        RxBus.get().unregister(this);
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService aidlService) {
        this.mService = aidlService;
        try {
            loginUser = mService.getLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A separate try block so a failure reading the login user still lets the face request go
        // out; the answer arrives in onMessage as case 6024.
        try {
            mService.requestFaceMeta(mNemoId, "kidguard");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaceClick(FaceMetaData face) {

        // show toast, no more than 10 unlocked parents
        if (face.isEnabled() && getNumberOfUnlockParent() >= MAX_NUMBER_OF_UNLOCK_PARENT) {
            AlertUtil.showToastFor(R.string.remote_face_unlock_parent_too_more_toast,
                    8000);
            return;
        }

        // The toggle is applied locally and the grid redrawn before the remote call. A
        // RemoteException undoes the toggle, so the grid and the result keep the service's state.
        face.setEnabled(!face.isEnabled());
        LOGGER.info("onFaceClick");
        adapter.setFaceList(mFaceList);
        try {
            // The flag has already been flipped, so a face that is now enabled is referenced and
            // one now disabled is unreferenced.
            if(face.isEnabled()){
                RxBus.get().post(new StatIncrease("kidguard_referenceFace", 1));
                getAIDLService().referenceFace(mNemoId,"kidguard", face.getId());
            }else{
                RxBus.get().post(new StatIncrease("kidguard_unreferenceFace", 1));
                getAIDLService().unreferenceFace(mNemoId, "kidguard", face.getId());
            }
        } catch (RemoteException e) {
            face.setEnabled(!face.isEnabled());
            adapter.setFaceList(mFaceList);
        }
        // Runs on both paths, so after a failed remote call the result holds the reverted state.
        updateResultData();
    }

    @Override
    protected void onMessage(Message msg) {
        // The base class handles the message first; only case 6024 is acted on here.
        super.onMessage(msg);
        switch (msg.what) {
            // face meta list received
            case 6024:
                if (msg.obj instanceof FaceMetaResponse) {
                    FaceMetaResponse response = (FaceMetaResponse) msg.obj;
                    // A null data list leaves the grid as it was; an empty one clears it and shows
                    // the empty tips.
                    if (response.getData() != null) {
                        mFaceList.clear();
                        for (FaceMetaData data : response.getData()) {
                            LOGGER.info("BS_GET_FACE_META#FaceMetaData=" + data);
                            mFaceList.add(data);
                        }
                        Collections.reverse(mFaceList);
                        updateFaceList();
                    }
                }
                break;
        }
    }

    /**
     * Returns 0 for a null or empty list; otherwise one per face whose isEnabled is false.
     */
    private int getNumberOfUnlockParent() {
        int numberOfUnLock = 0;
        if (mFaceList != null && mFaceList.size() > 0) {
            for (FaceMetaData faceMetaData : mFaceList) {
                if (!faceMetaData.isEnabled()) {
                    numberOfUnLock++;
                }
            }
        }
        LOGGER.info("number of unlock parent:" + numberOfUnLock);
        return numberOfUnLock;
    }

    private void updateFaceList() {
        LOGGER.info("updateFaceList");
        // An empty list shows the tips and hides the grid and the hint under the action bar; any
        // face reverses all three.
        if (mFaceList.size() == 0) {
            this.emptyTipsView.setVisibility(View.VISIBLE);
            this.contentView.findViewById(R.id.face_list).setVisibility(View.INVISIBLE);
            this.actionBar.findViewById(R.id.tv_try_below).setVisibility(View.INVISIBLE);
        } else {
            this.emptyTipsView.setVisibility(View.GONE);
            this.contentView.findViewById(R.id.face_list).setVisibility(View.VISIBLE);
            this.actionBar.findViewById(R.id.tv_try_below).setVisibility(View.VISIBLE);
        }
        adapter.setFaceList(mFaceList);
    }

    private void fromGallery() {

        Intent intent = new Intent(this, SingleChooseImageActivity.class);
        // The result comes back under SingleChooseImageActivity.REQUST_CODE with the path in
        // "key_image_path".
        startActivityForResult(intent, SingleChooseImageActivity.REQUST_CODE);
    }

    private void fromCamera() {
        // Launches only when the check returns true; the camera branch of
        // onRequestPermissionsResult repeats this launch after a grant.
        mHasCamera = AndroidPermissionUtils.checkPermissionCAMERA(this);
        if (mHasCamera) {
            Intent intent = new Intent(this, CameraActivity.class);
            // The output Uri is set only while external storage is mounted; otherwise
            // CameraActivity gets no EXTRA_OUTPUT and the result branch for code 1 shows the
            // no-sdcard toast.
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AndroidPermissionUtils.REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults array counts as denied and shows the storage dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePick();
                } else {
                    DialogUtils.showAlertDialog(getFragmentManager(), getString(R.string.storage_permission), R.string.dialog_alert_Known);
                }
                break;

            case AndroidPermissionUtils.REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the launch in fromCamera, because that method only launches when its
                    // own check has already passed.
                    mHasCamera = true;
                    Intent intent = new Intent(this, CameraActivity.class);
                    if (hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    }
                    startActivityForResult(intent, 1);
                } else {
                    DialogUtils.showAlertDialog(getFragmentManager(), getString(R.string.camera_permission), R.string.dialog_alert_Known);
                }
                break;

            default:
                // Other request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage that is read-only or absent returns false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SingleChooseImageActivity.REQUST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get image path
                String imagePath = data.getStringExtra("key_image_path");
                // The gallery path is passed as a String, while the camera branch passes a Uri.
                didFinishPickingPhoto(imagePath,
                        "type_gallery");
            } else {
                releaseResource();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Requires that storage is still mounted and that fromCamera created tempFile;
                // otherwise the user gets a toast and the flow is reset.
                if (hasSdcard() && tempFile != null && Uri.fromFile(tempFile) != null) {
                    didFinishPickingPhoto(Uri.fromFile(tempFile),
                            "type_camera");
                } else {
                    AlertUtil.showToast(R.string.sdcard_not_found);
                    releaseResource();
                }

            } else {
                releaseResource();
            }

        } else if (requestCode == 4){
            // Restores the button faded in onClick, whatever the picker's result.
            addFaceButton.setAlpha(1.0f);
            if (resultCode == RESULT_OK) {
                // The default of -1 matches WAY_CAMERA only if that constant is -1; otherwise any
                // other value, or a missing extra, goes to the gallery.
                int imagePickingWay = data.getIntExtra("PICKING_WAY", -1);
                if(imagePickingWay == ImagePickingWayActivity.WAY_CAMERA){
                    fromCamera();
                    RxBus.get().post(new StatIncrease("kidguard_choose_camera"));
                }else{
                    fromGallery();
                    RxBus.get().post(new StatIncrease("kidguard_choose_album"));
                }
            }
        } else if(requestCode == 6){
            // Storing the chosen name under "user_id" marks the intent so a later retry through
            // didFinishPickingPhoto skips the name step.
            if (resultCode == RESULT_OK && faceDetectionIntent!= null) {
                faceDetectionIntent.putExtra("user_id", data.getStringExtra("name"));
                faceDetectionIntent.putExtra("nemo_id", mNemoId);
                faceDetectionIntent.putExtra("face_origin", "kidguard");
                startActivityForResult(faceDetectionIntent,5);
            }else{
                releaseResource();
            }
        }else if(requestCode == 5){
            if (resultCode == RESULT_OK) {
                // A face with a display name is put at index 0, the top of the grid, and the
                // result is updated before the flow state is cleared.
                FaceMetaData fmData = data.getParcelableExtra("faceMeta");
                if( fmData != null && fmData.getDisplayName() != null ){
                    if("type_camera".equals(faceDetectionIntent.getType())) {
                        RxBus.get().post(new StatIncrease("kidguard_add_face_from_camera"));
                    }else{
                        RxBus.get().post(new StatIncrease("kidguard_add_face_from_album"));
                    }
                    RxBus.get().post(new StatEvent("app_face_detect_source", new String[]{"child_protection"}));
                    mFaceList.add(0, fmData);
                    updateFaceList();
                    updateResultData();

                    releaseResource();
                } else {
                    // No usable face: NoFaceActivity gets the same type, and its result under code
                    // 7 either retries or ends the flow.
                    Intent intent = new Intent(this, NoFaceActivity.class);
                    intent.setType(faceDetectionIntent.getType());
                    startActivityForResult(intent,7);
                }
            }else{
                // Cancelling detection goes straight back to a new photo from the same source,
                // keeping the intent and its name.
                reselectPhoto();
            }
        } else if(requestCode == 7){
            if (resultCode == RESULT_OK) {
                reselectPhoto();
            }else{
                releaseResource();
            }
        }
        // The base class sees every result after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * imagePath is a Uri for "type_camera" and a String for "type_gallery". The name screen runs
     * first unless faceDetectionIntent already carries a non-empty "user_id", in which case
     * detection starts at once with the new image.
     */
    private void didFinishPickingPhoto(Object imagePath, String mediaType) {
        boolean startFaceNameActivity = true;
        if(faceDetectionIntent != null) {
            String userName = faceDetectionIntent.getStringExtra("user_id");
            if (userName != null && userName.length() > 0) {
                startFaceNameActivity = false;
            }
        }
        if(startFaceNameActivity) {
            faceDetectionIntent = new Intent(this, FaceDetectionActivity.class);
            if (mediaType == "type_camera") {
                // The camera image goes in as the intent's data with "type_camera" as its type,
                // which reselectPhoto later reads to choose the source.
                faceDetectionIntent.setDataAndType((Uri) imagePath, mediaType);
            } else {
                faceDetectionIntent.setType(mediaType);
                faceDetectionIntent.putExtra("key_image_path", imagePath.toString());
            }
            faceDetectionIntent.putExtra("key_action", "uploadFace");

            Intent faceNameIntent = new Intent(this, FaceNameActivity.class);
            // Display names of the faces already shown, in grid order, are passed so
            // FaceNameActivity receives them under "name".
            faceNameIntent.putStringArrayListExtra("name", getExistingFaceNames());

            startActivityForResult(faceNameIntent, 6);
        }else{
            if (mediaType == "type_camera") {
                faceDetectionIntent.setDataAndType((Uri) imagePath, mediaType);
            } else {
                faceDetectionIntent.setType(mediaType);
                faceDetectionIntent.putExtra("key_image_path", imagePath.toString());
            }

            // Reuses the intent with its stored name and replaces only the image.
            startActivityForResult(faceDetectionIntent, 5);
        }
    }

    /**
     * Ends an add flow: dropping the intent makes the next pick ask for a name again, and deleting
     * the photo file is only logged on failure.
     */
    private void releaseResource() {
        faceDetectionIntent = null;
        if(tempFile != null) {
            if(!tempFile.delete()){
                L.e("del file error");
            }
        }
    }

    /**
     * Names are copied in list order; a face without a display name adds null.
     */
    private ArrayList<String> getExistingFaceNames() {
        ArrayList<String> existingFaceNames = new ArrayList<String>();
        for(FaceMetaData face : mFaceList){
            existingFaceNames.add(face.getDisplayName());
        }
        return existingFaceNames;
    }

    private void reselectPhoto() {
        // The type set in didFinishPickingPhoto picks the source; "type_camera" reopens the camera
        // and anything else the gallery.
        if("type_camera".equals(faceDetectionIntent.getType())){
            fromCamera();
        } else {
            fromGallery();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes the result whenever the activity leaves the foreground, so it holds the latest
        // list even without a toggle or add.
        updateResultData();
    }

    private void updateResultData() {
        LOGGER.info("mFaceList: " + mFaceList);
        Intent i = new Intent();
        // The result is always RESULT_OK with the whole list, in display order, under KEY_USERS.
        i.putParcelableArrayListExtra(KEY_USERS, mFaceList);
        setResult(RESULT_OK, i);
    }

    @Subscribe(
            tags = {
                    @Tag("NOTIFY_FACE_CHANGE")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void notifyFaceChange(RxNullArgs cmd) {
        if(mService != null){
            try {
                mService.requestFaceMeta(mNemoId, "kidguard");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }




}
