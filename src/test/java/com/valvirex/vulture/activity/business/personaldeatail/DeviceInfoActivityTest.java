/*
 * Tests the device info screen for a nemo opened by its manager within a circle. It covers the
 * text fields taken from the UserDevice JSON, and the privacy flow through
 * PermissionManagerActivity, which updates the server and posts on RxBus. It also covers the rows
 * that open messaging, video calls and the save-data prompt. During the privacy test the test
 * class itself subscribes to the bus, so the posted model lands in a field.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.model.NemoCircleMemberUpatePrivateModel;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.backend.BackendServer;
import com.valvirex.shared.call.CallMode;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.business.message.MessageActivity;
import com.valvirex.vulture.activity.call.CallActivity;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import standin.call.CallEngine;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /** Grandpa's nemo (102, managed by user 2), a member of the living-room nemo's circle (101). */
    private static final String GRANDPA_NEMO = "{\"id\":102,\"userProfileID\":2,\"displayName\":\"爷爷家的小鱼\","
            + "\"nemoNumber\":\"6001002\",\"avatar\":\"\",\"deviceType\":2,\"config\":{\"disableReminderIncall\":true}}";

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by onPrivacy when the bus delivers. It stays null until then, which the privacy wait
     * checks.
     */
    private NemoCircleMemberUpatePrivateModel posted;

    @Before
    public void setUp() {
        server = AppHost.start();
    }

    private DeviceInfoActivity open(String device, long circleId) {
        // The device is passed as a Serializable model, and M_MANAGER true opens the screen in
        // manager mode.
        Intent intent = new Intent(app, DeviceInfoActivity.class)
                .putExtra(DeviceInfoActivity.M_DEVICE, (Serializable) new Gson().fromJson(device, UserDevice.class))
                .putExtra(DeviceInfoActivity.M_CIRCLE_ID, circleId)
                .putExtra(DeviceInfoActivity.M_MANAGER, true);
        return AppHost.launch(DeviceInfoActivity.class, intent);
    }

    private static String text(DeviceInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceItsManagerAndPrivacy() {
        DeviceInfoActivity activity = open(GRANDPA_NEMO, 101);
        assertEquals("爷爷家的小鱼", text(activity, R.id.name_view));
        assertEquals(app.getString(R.string.prompt_nemo_number_old) + ":6001002", text(activity, R.id.phone_view));
        // The manager label shows the name of user 2, the device's userProfileID.
        assertEquals(app.getString(R.string.prompt_nemo_manager) + ":王建国", text(activity, R.id.manager_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manager_view).getVisibility());
        assertEquals(app.getString(R.string.closed), text(activity, R.id.permission_view));

        // When the device's own id 102 is passed as the circle, the privacy row is hidden.
        DeviceInfoActivity own = open(GRANDPA_NEMO, 102);
        assertEquals(View.GONE, own.findViewById(R.id.permission_layout).getVisibility());
    }

    /**
     * RxBus calls this on the test instance only while it is registered. The tag must match the
     * one the activity posts under.
     */
    @Subscribe(tags = {@Tag("circle_update_private")})
    public void onPrivacy(NemoCircleMemberUpatePrivateModel model) {
        posted = model;
    }

    private boolean storedPrivacy() {
        for (JsonElement circle : server.data().getAsJsonArray("circles")) {
            if (circle.getAsJsonObject().get("id").getAsLong() == 101) {
                // Only the first nemo of circle 101 is read, so the fixture must list device 102
                // first.
                JsonObject member = circle.getAsJsonObject().getAsJsonArray("nemos").get(0).getAsJsonObject();
                return member.get("privacy").getAsBoolean();
            }
        }
        throw new AssertionError("no circle 101");
    }

    @Test
    public void privacyResultChangesItOnTheServerAndTellsTheBus() {
        DeviceInfoActivity activity = open(GRANDPA_NEMO, 101);
        // Registration comes after launch, and unregistering in finally keeps a failed assertion
        // from leaving the test object on the shared bus.
        RxBus.get().register(this);
        try {
            activity.findViewById(R.id.permission_layout).performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(PermissionManagerActivity.class.getName(), request.getComponent().getClassName());

            // The result is injected with the screen's own RESULT_CODE and HAS_PRIVATE set to
            // true.
            shadowOf(activity).receiveResult(request, PermissionManagerActivity.RESULT_CODE,
                    new Intent().putExtra(PermissionManagerActivity.HAS_PRIVATE, true));
            // The server write and the bus post both happen later, so the wait requires both to be
            // done.
            AppHost.runUntil(() -> storedPrivacy() && posted != null);

            // The posted model names device 102 with type NEMO and the open flag set, and the
            // label changes to allowd.
            assertEquals(102, posted.getId());
            assertEquals(NemoCircleCollModel.Type.NEMO, posted.getType());
            assertTrue(posted.isOpen());
            assertEquals(app.getString(R.string.allowd), text(activity, R.id.permission_view));
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void messageRowOpensTheConversation() {
        DeviceInfoActivity activity = open(GRANDPA_NEMO, 101);
        activity.findViewById(R.id.message_lyt).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getLongExtra("to_ep_id", 0));
        assertEquals(2, intent.getIntExtra("to_ep_type", 0));
        assertEquals("爷爷家的小鱼", intent.getStringExtra("to_name"));
        // The empty avatar passes through as an empty string, not as null.
        assertEquals("", intent.getStringExtra("to_picture"));
        assertEquals(2, intent.getIntExtra("device_type", 0));
        assertNotNull(intent.getSerializableExtra("to_collmodel"));
        // device_id carries the circle id 101, not the device id.
        assertEquals(101, intent.getLongExtra("device_id", 0));
    }

    @Test
    public void videoRowCallsTheDevice() {
        DeviceInfoActivity activity = open(GRANDPA_NEMO, 101);
        activity.findViewById(R.id.video_lyt).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CallIntent.ACTION_OUT_CALL, CallIntent.getAction(intent));
        assertEquals(CallMode.CallMode_AudioVideo, CallIntent.getCallMode(intent));
        // The remote URI is the device id followed by the @hard suffix.
        assertEquals("102@hard", CallIntent.getRemoteUri(intent));
        assertEquals(102, CallIntent.getDevice(intent).getId());
        // The ring reminder is off here, for the device whose config has disableReminderIncall set
        // to true.
        assertFalse(intent.getBooleanExtra("key_ring_reminder", true));
    }

    @Test
    public void saveDataPromptShowsOnceOnAMobileNetworkAndTurnsTheModeOn() {
        // Save-net mode is reset first because CallEngine's shared instance keeps its state across
        // tests.
        CallEngine.getInstance().setSaveNetMode(false);
        DeviceInfoActivity activity = open(GRANDPA_NEMO, 101);
        activity.findViewById(R.id.audio_lyt).performClick();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting the prompt turns save-net mode on and shows the save_net_promot toast.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(CallEngine.getInstance().isSaveNetMode());
        assertEquals(app.getString(R.string.save_net_promot),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        activity.findViewById(R.id.audio_lyt).performClick();
        // After a second click the count of shown dialogs is still one, so the prompt appears only
        // once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
