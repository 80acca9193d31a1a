/*
 * Walks GuideActivity's onboarding flow against an in-process BackendServer. start signs in as one
 * of several test accounts, and each account's server data decides which steps appear: name,
 * picture, add device, friend invite, position and video. Tests wait on the looper clock for a
 * step's fragment to become visible, fill it in, click, and then check both the screen and the
 * server's JSON data. The choreographer is paused so animations advance only with the clock
 * AppHost runs, which keeps the waits deterministic. server is assigned by start and read by find,
 * so start must run first.
 */
package com.valvirex.vulture.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.backend.BackendServer;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.business.MyandExplorerActivity;
import com.zaijia.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in start, or directly in the lifecycle test. find reads it, so it is null until one
     * of those has run.
     */
    private BackendServer server;

    /** Signs in as the account and starts the guide; its animations move with the looper clock. */
    private GuideActivity start(String account) {
        server = AppHost.start(account, AppHost.PASSWORD);
        ShadowChoreographer.setPaused(true);
        return AppHost.launch(GuideActivity.class);
    }

    private static boolean shown(Activity activity, int fragmentId) {
        // The visibility of the fragment's root view marks which step is current. findFragmentById
        // must find the fragment, or the chained getView call throws.
        return activity.getFragmentManager().findFragmentById(fragmentId).getView().getVisibility() == View.VISIBLE;
    }

    private static void waitFor(Activity activity, int fragmentId) {
        // Advances the looper clock until the step's fragment is visible, so animated transitions
        // between steps have time to finish.
        AppHost.runClockUntil(() -> shown(activity, fragmentId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A linear scan of one of the server's JSON arrays, matching on the numeric id field. It
     * returns null when no entry matches.
     */
    private JsonObject find(String list, long id) {
        for (JsonElement e : server.data().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The picture step: camera and storage granted, a picture picked, the upload done. */
    private void uploadPicture(GuideActivity guide) throws IOException {
        waitFor(guide, R.id.guide_upload_user_pic_fragment);
        // Both permissions are granted before the click, so the pick button goes straight to the
        // picker, whose intent is read on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        guide.findViewById(R.id.btn_pick_picture).performClick();
        Intent picker = shadowOf(guide).getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 96×96 PNG, so the guide gets a file it can decode and upload.
            Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file's URI as the picker's result. The step counts as done once its
        // fragment is hidden again.
        shadowOf(guide).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.runClockUntil(() -> !shown(guide, R.id.guide_upload_user_pic_fragment));
    }

    @Test
    public void newUserGetsNamePictureAndAddNemoStepsAndFinishesWithResultKey() throws IOException {
        // This account goes through the full path: name, then picture, then adding a device.
        GuideActivity guide = start("13800138001");
        waitFor(guide, R.id.guide_input_name_fragment);
        ((TextView) guide.findViewById(R.id.et_name)).setText("小王");
        guide.findViewById(R.id.btn_confirm_name).performClick();
        uploadPicture(guide);
        // User 11 is this account's server record, and the upload stored a picture path that
        // contains its id.
        assertTrue(find("users", 11).get("profilePicture").getAsString().contains("/profilePicture/11"));
        AppHost.runClockUntil(() -> app.getString(R.string.i_can_remember_your_face).equals(text(guide, R.id.tv_helper_talk)));

        waitFor(guide, R.id.guide_add_nemo_fragment);
        ((TextView) guide.findViewById(R.id.et_nemo_code)).setText("000000");
        guide.findViewById(R.id.btn_add_nemo).performClick();
        AppHost.runClockUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(shown(guide, R.id.guide_add_nemo_fragment));
        ((TextView) guide.findViewById(R.id.et_nemo_code)).setText("886103");
        guide.findViewById(R.id.btn_add_nemo).performClick();

        // An accepted code opens the position screen for a result and leaves exactly one device on
        // the service.
        AppHost.runClockUntil(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);
        Intent position = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(GuideSelectPositionActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(1, AppHost.service().getNemos().size());
        // Returning RESULT_OK from the position screen moves the guide on to its video step.
        shadowOf(guide).receiveResult(position, Activity.RESULT_OK, null);

        waitFor(guide, R.id.guide_video_fragment);
        guide.findViewById(R.id.btn_skip_video).performClick();
        // Skipping the video finishes the guide with RESULT_OK and RESULT_KEY set to true in the
        // result intent.
        AppHost.runClockUntil(guide::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(shadowOf(guide).getResultIntent().getBooleanExtra(GuideActivity.RESULT_KEY, false));
    }

    @Test
    public void nameConfirmedInTheFragmentReachesTheBackendAndTheNextTalk() {
        GuideActivity guide = start("13800138001");
        waitFor(guide, R.id.guide_input_name_fragment);
        ((TextView) guide.findViewById(R.id.et_name)).setText(" 小王 ");
        guide.findViewById(R.id.btn_confirm_name).performClick();

        AppHost.runClockUntil(() -> app.getString(R.string.nice_to_meet_you).equals(text(guide, R.id.tv_helper_talk)));
        assertEquals("小王", text(guide, R.id.tv_name));
        assertEquals("小王", find("users", 11).get("displayName").getAsString());
        assertFalse(shown(guide, R.id.guide_input_name_fragment));
    }

    @Test
    public void friendRequestOnTheBusInsertsTheInviteStepsAndAgreeingLeadsToTheGuideCall() throws IOException {
        // This account starts at the picture step and has a pending friend request, so the invite
        // step follows right after the upload.
        GuideActivity guide = start("13800138002");
        uploadPicture(guide);
        waitFor(guide, R.id.guide_friend_invite_fragment);
        assertEquals("王建国邀请你加入爷爷家的小鱼", text(guide, R.id.tv_invite_message));

        guide.findViewById(R.id.btn_agree).performClick();
        AppHost.runClockUntil(guide::isFinishing);
        assertTrue(shadowOf(guide).getResultIntent().getBooleanExtra(GuideActivity.RESULT_KEY, false));
        assertEquals(app.getString(R.string.prompt_you_agree_join_nemo, "爷爷家的小鱼"), text(guide, R.id.tv_helper_talk));
        // Agreeing puts user 12 into circle 102's userIds and empties the friendRequests list. The
        // check is a substring match on the array's JSON text.
        assertTrue(find("circles", 102).getAsJsonArray("userIds").toString().contains("12"));
        assertEquals(0, server.data().getAsJsonArray("friendRequests").size());
    }

    @Test
    public void aFriendRequestDuringTheAddNemoTalkIsAskedBeforeAddingANemo() throws IOException {
        GuideActivity guide = start("13800138001");
        waitFor(guide, R.id.guide_input_name_fragment);
        ((TextView) guide.findViewById(R.id.et_name)).setText("小王");
        guide.findViewById(R.id.btn_confirm_name).performClick();
        uploadPicture(guide);
        AppHost.runClockUntil(() -> app.getString(R.string.now_add_your_first_nemo).equals(text(guide, R.id.tv_helper_talk)));

        // The request is both stored on the server and posted on the bus under BS_FRIEND_REQ. The
        // bus post is what makes the guide insert the invite step mid-talk.
        JsonObject request = new Gson().fromJson("{\"id\":2,\"userId\":11,\"requesterUserId\":2,"
                + "\"requesterNemoDeviceId\":102,\"requesterNemoDisplayName\":\"爷爷家的小鱼\","
                + "\"content\":\"王建国邀请你加入爷爷家的小鱼\"}", JsonObject.class);
        server.data().getAsJsonArray("friendRequests").add(request);
        RxBus.get().post("BS_FRIEND_REQ", new Gson().fromJson(request, Notification.class));
        waitFor(guide, R.id.guide_friend_invite_fragment);
        assertEquals("王建国邀请你加入爷爷家的小鱼", text(guide, R.id.tv_helper_talk));

        // Declining drops the invite and returns to the add-device step with its own talk
        // restored.
        guide.findViewById(R.id.btn_decline).performClick();
        waitFor(guide, R.id.guide_add_nemo_fragment);
        assertFalse(shown(guide, R.id.guide_friend_invite_fragment));
        assertEquals(app.getString(R.string.now_add_your_first_nemo), text(guide, R.id.tv_helper_talk));
    }

    @Test
    public void deviceWithoutPositionOpensThePositionScreen() throws IOException {
        // This account's device 104 has no position, so after the picture step the guide opens the
        // position screen. It passes the devices and is_new_user set to false.
        GuideActivity guide = start("13800138003");
        uploadPicture(guide);
        AppHost.runClockUntil(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(guide).getNextStartedActivityForResult().intent;
        ArrayList<UserDevice> devices = intent.getParcelableArrayListExtra("devices");
        assertEquals(104, devices.get(0).getId());
        assertFalse(intent.getBooleanExtra("is_new_user", true));

        GuideSelectPositionActivity screen = AppHost.launch(GuideSelectPositionActivity.class, intent);
        // The device name is read only after the screen's AIDL service is bound.
        AppHost.runClockUntil(() -> screen.getAIDLService() != null);
        assertEquals("赵家的小鱼", text(screen, R.id.tv_device_name));
        ListView positions = (ListView) screen.findViewById(R.id.lv_positions);
        // Picking list position 2 stores that choice on device 104 as a JSON string under
        // config.nemoPosition.
        positions.performItemClick(null, 2, 2);
        AppHost.runClockUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("{\"desc\":\"书房\"}", find("devices", 104).getAsJsonObject("config").get("nemoPosition").getAsString());

        // Feeding the position screen's result back into the guide moves it on to the finishing
        // talk.
        shadowOf(guide).receiveResult(intent, Activity.RESULT_OK, null);
        AppHost.runClockUntil(() -> app.getString(R.string.add_nemo_finish).equals(text(guide, R.id.tv_helper_talk)));
    }

    /** The heights the view takes while 300 ms of looper time pass. */
    private static Set<Float> heightsOver300Ms(View view) {
        // Collects the distinct y values. A single element means the view did not move during the
        // sampled time.
        Set<Float> heights = new HashSet<>();
        // Six steps of 50 ms sample exactly 300 ms of looper time.
        for (int i = 0; i < 6; i++) {
            AppHost.runClock(50);
            heights.add(view.getY());
        }
        return heights;
    }

    @Test
    public void leavingWhileTheHelperBouncesStopsTheBounce() {
        server = AppHost.start("13800138001", AppHost.PASSWORD);
        ShadowChoreographer.setPaused(true);
        // The activity is built through a controller so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        waitFor(guide, R.id.guide_input_name_fragment);
        View helper = guide.findViewById(R.id.nemo_helper_layout);
        // One second of clock time lets the helper's bounce get under way before it is sampled.
        AppHost.runClock(1000);
        assertTrue(heightsOver300Ms(helper).size() > 1);

        controller.pause().stop().destroy();
        // After destroy, the helper keeps a single y value over 300 ms, so the bounce no longer
        // runs.
        assertEquals(1, heightsOver300Ms(helper).size());
    }

    @Test
    public void menuOpensTheUsersOwnPage() {
        GuideActivity guide = start(AppHost.ACCOUNT);
        guide.findViewById(R.id.iv_menu).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        // The menu's intent carries key_from_guide set to true. The user's page uses this to label
        // its back button with the guide title.
        assertTrue(intent.getBooleanExtra("key_from_guide", false));

        MyandExplorerActivity page = AppHost.launch(MyandExplorerActivity.class, intent);
        // The user's name loads asynchronously, so the test waits until the field is no longer
        // empty.
        AppHost.runClockUntil(() -> !text(page, R.id.tv_user_name).isEmpty());
        assertEquals("王小明", text(page, R.id.tv_user_name));
        assertEquals("‹ " + app.getString(R.string.guide_title), text(page, R.id.navigation_back));
    }
}
