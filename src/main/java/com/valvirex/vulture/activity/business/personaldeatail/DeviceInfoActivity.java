/*
 * Shows a circle member device's profile (name, number, avatar, manager) and lets the user message
 * it, place audio or video calls and, for managers, change the device's privacy setting. onCreate
 * reads the device, circle id and manager flag from intent extras and renders from them at once.
 * Once the bound service is ready, onViewAndServiceReady loads the circle and the manager's
 * profile, then recomputes the privacy value and row. The privacy row opens
 * PermissionManagerActivity under request code 10000, and onActivityResult sends the returned
 * value to the service and posts it on RxBus. Calls go to CallActivity after an optional one-time
 * mobile-data prompt.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aidl.NemoAidlService;
import com.valvirex.android.dialog.AlertDialogBuilder;
import com.valvirex.android.preference.LocalConfigPreference;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.model.NemoCircleMemberUpatePrivateModel;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.valvirex.vulture.activity.business.message.MessageActivity;
import com.valvirex.vulture.activity.call.CallActivity;
import com.valvirex.vulture.fragment.CallStateManager;
import com.valvirex.vulture.utils.glide.GlideHelper;
import com.hwangjr.rxbus.RxBus;
import com.zaijia.master.R;

import java.util.logging.Logger;

public class DeviceInfoActivity extends BaseServiceActivity implements View.OnClickListener {
    private Logger LOGGER = Logger.getLogger("UserInfoActivity");
    /**
     * Intent extra keys read in onCreate. Callers must supply M_DEVICE, since updateUI
     * dereferences the device straight away.
     */
    public static final String M_DEVICE_NEMO_CIRCLE = "m_deviceNemoCircle";
    public static final String M_DEVICE = "m_device";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_MANAGER = "m_manager";
    private DeviceNemoCircle deviceNemoCircle;
    private LocalConfigPreference localConfigPreference;

    private TextView mNameView, mPhoneView, mPermissionView, mManagerView;
    private ImageView mHeadView, mBlurView;
    private String mManagerName = "";
    private UserDevice mDevice;
    /**
     * Circle id from the intent, -1 when the extra is absent; used only to look up nemoCircle from
     * the service.
     */
    private long mCircleId;
    /**
     * Stays null until onViewAndServiceReady fetches it. Privacy loading, result handling and the
     * message extra all check for it.
     */
    private NemoCircle nemoCircle;

    /**
     * Shown privacy state. It starts false (displayed as closed) and is overwritten from the
     * circle's member list or from the permission screen's result.
     */
    private Boolean mPrivacy = false;
    private boolean mNeedShowPrivacy = true; // 若该设备就是圈子本身的小鱼，不显示自动接听和自动录制

    /**
     * Only when true does updatePrivacy read the stored privacy value from the circle; otherwise
     * mPrivacy keeps its last value.
     */
    private boolean mIsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        localConfigPreference = new LocalConfigPreference(this);
        mHeadView = (ImageView) findViewById(R.id.head_view);
        mNameView = (TextView) findViewById(R.id.name_view);
        mPhoneView = (TextView) findViewById(R.id.phone_view);
        mBlurView = (ImageView) findViewById(R.id.blur_background);
        mPermissionView = (TextView) findViewById(R.id.permission_view);
        mManagerView = (TextView) findViewById(R.id.manager_view);
        ImageView back = (ImageView) findViewById(R.id.back_view);
        back.setImageResource(R.drawable.navigation_back_white_new);

        mNameView.setTextColor(getResources().getColor(R.color.white_100));
        mPhoneView.setTextColor(getResources().getColor(R.color.white_40));
        mManagerView.setTextColor(getResources().getColor(R.color.white_40));

        // The circle entry is optional and serves only as a fallback source for the manager's
        // display name.
        if (getIntent().hasExtra(M_DEVICE_NEMO_CIRCLE)) {
            deviceNemoCircle = (DeviceNemoCircle) getIntent().getSerializableExtra(M_DEVICE_NEMO_CIRCLE);
        }
        mDevice = (UserDevice) getIntent().getSerializableExtra(M_DEVICE);
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, -1);
        mIsManager = getIntent().getBooleanExtra(M_MANAGER, false);

        // The service is not ready yet, so nemoCircle is null and updatePrivacy returns at once.
        // updatePrivacyUI then shows the row as closed and wires its click, and both run again in
        // onViewAndServiceReady.
        updatePrivacy();
        updatePrivacyUI();

        findViewById(R.id.message_lyt).setOnClickListener(this);
        findViewById(R.id.video_lyt).setOnClickListener(this);
        findViewById(R.id.audio_lyt).setOnClickListener(this);
        updateUI();

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by openPermissionManager. resultCode equals RESULT_CODE
        // only if the user toggled the switch there, because leaving without a toggle returns
        // RESULT_CANCELED, so data is non-null inside this branch.
        if (requestCode == 10000) {
            if (resultCode == PermissionManagerActivity.RESULT_CODE) {
                // Without a loaded circle there is no nemo id for the request, so the returned
                // value is discarded and the UI left as it is.
                if (nemoCircle == null) return;

                boolean newPricvate = data.getBooleanExtra(PermissionManagerActivity.HAS_PRIVATE, false);
                mPrivacy = newPricvate;
                updatePrivacyUI();

                // Sends a single rule, PRIVACY set to the new value, for this device under the
                // circle's own nemo. For example, switching on gives one rule with authValue true.
                CommunityRules[] array = new CommunityRules[1];
                array[0] = new CommunityRules();
                array[0].setAuthName("PRIVACY");
                array[0].setAuthValue(newPricvate);
                requestOptPrivacy(nemoCircle.getNemo().getId(), "nemo", mDevice.getId(), array);

                // Broadcasts the change on the circle_update_private topic so other subscribers
                // can update this member's open flag without refetching.
                NemoCircleMemberUpatePrivateModel model = new NemoCircleMemberUpatePrivateModel();
                model.setId(mDevice.getId());
                model.setType(NemoCircleCollModel.Type.NEMO);
                model.setOpen(newPricvate);
                RxBus.get().post("circle_update_private", model);
            }
        }
    }

    /**
     * Passes the rules to the bound service. A RemoteException is caught and not reported, so
     * callers go on with their local update regardless.
     */
    private void requestOptPrivacy(long id, String type, long deviceId, CommunityRules[] array) {
        try {
            this.getAIDLService().optPrivacy(id, type, deviceId, array);
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService service) {
        try {
            // If getNemoCircle returns null the method returns here, skipping the privacy pass at
            // the end, and the screen keeps what onCreate drew.
            this.nemoCircle = this.getAIDLService().getNemoCircle(this.mCircleId);
            if (nemoCircle == null) return;
            if (mDevice == null) {
                mDevice = (UserDevice) getIntent().getSerializableExtra(M_DEVICE);
            }
            // The manager name comes from the device's user profile first and falls back to the
            // admin name in the optional circle entry. If neither is available it stays empty and
            // updateManagerName leaves the view untouched.
            UserProfile profile = this.getAIDLService().getUserProfile(mDevice.getUserProfileID());
            if (profile != null) {
                mManagerName = profile.getDisplayName();
            } else {
                if (deviceNemoCircle != null) {
                    mManagerName = deviceNemoCircle.getAdminDisplayName();
                }
            }
            updateManagerName();

            // 该设备就是圈子本身的小鱼时，不显示“自动接听”和“自动录屏”
            if (nemoCircle.getNemo().getId() == mDevice.getId()) {
                mNeedShowPrivacy = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Runs again now that nemoCircle and mNeedShowPrivacy are known. It is also reached after
        // a RemoteException, using whatever state was set before it.
        updatePrivacy();
        updatePrivacyUI();
    }

    /**
     * Shows the label only for a non-empty name, as the manager prompt, a colon and the name. An
     * empty name leaves the view's visibility as the layout set it.
     */
    private void updateManagerName() {
        if (this.mManagerView != null && !TextUtils.isEmpty(mManagerName)) {
            this.mManagerView.setVisibility(View.VISIBLE);
            this.mManagerView.setText(this.getText(R.string.prompt_nemo_manager) + ":" + mManagerName);
        }
    }

    private void updatePrivacy() {
        // For non-managers, or before the circle is loaded, mPrivacy is left unchanged.
        if (nemoCircle == null || !this.mIsManager) {
            return;
        }
        if (mDevice == null) {
            mDevice = (UserDevice) getIntent().getSerializableExtra(M_DEVICE);
        }

        // Finds this device among the circle's nemos by id. Entries without a device are logged
        // and skipped, and the first match wins.
        for (DeviceNemoCircle up : nemoCircle.getNemos()) {
            if (up.getDevice() == null) {
                L.e("up.getUser() is null !, up:" + up);
                continue;
            }
            if (up.getDevice().getId() == mDevice.getId()) {
                mPrivacy = up.getPrivacy();
                LOGGER.severe("contains#mPrivacy=" + mPrivacy);

                break;
            }
        }

    }

    private void updatePrivacyUI() {
        if (mPermissionView == null) {
            return;
        }
        // When the device is the circle's own nemo, the row and its divider are hidden and no
        // click listener is set, so the permission_layout case in onClick cannot be reached.
        if (!mNeedShowPrivacy) {
            findViewById(R.id.permission_layout).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.permission_layout).setOnClickListener(DeviceInfoActivity.this);
        mPermissionView.setText(mPrivacy ? R.string.allowd : R.string.closed);
    }

    private void updateUI() {
        mNameView.setText(mDevice.getDisplayName());
        mPhoneView.setText(this.getText(R.string.prompt_nemo_number_old)
                               + ":" + mDevice.getNemoNumber());
        updateManagerName();
        GlideHelper.setCircleImageResource(mHeadView, mDevice.getAvatar(),
                R.drawable.default_nemo_head, false, true, null);
        GlideHelper.setBlurImageResource(mBlurView, mDevice.getAvatar(), R.drawable.bg_nemo_member, false, 50.0F, 0, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_layout:
                openPermissionManager();
                break;
            case R.id.message_lyt:
                openMessageActivity();
                break;
            case R.id.audio_lyt:
                makeCallForMode(CallMode.CallMode_AudioOnly);
                break;
            case R.id.video_lyt:
                makeCallForMode(CallMode.CallMode_AudioVideo);
                break;
        }
    }

    /**
     * 跳转到打开权限管理界面
     */
    private void openPermissionManager() {
        Intent intent = new Intent(this, PermissionManagerActivity.class);
        intent.putExtra(PermissionManagerActivity.HAS_PRIVATE, mPrivacy);
        // Request code 10000 must match the check in onActivityResult. The current privacy value
        // is passed so the switch opens in the same position.
        startActivityForResult(intent, 10000);
    }

    private void openMessageActivity() {
        Intent intent = new Intent(this, MessageActivity.class);
        // Addresses the message screen to this device. The circle id is added under device_id only
        // once the circle has loaded.
        intent.putExtra("to_ep_id", mDevice.getId());
        intent.putExtra("to_ep_type", 2);
        intent.putExtra("to_name", mDevice.getDisplayName());
        intent.putExtra("to_picture", mDevice.getAvatar());
        intent.putExtra("device_type", mDevice.getDeviceType());
        intent.putExtra("to_collmodel",
                new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, mDevice, false));
        if (this.nemoCircle != null) {
            intent.putExtra("device_id", nemoCircle.getId());
        }
        startActivity(intent);
    }

    private static final String KEY_RING_REMINDER = "key_ring_reminder";

    /**
     * 跳转到通话界面
     */
    private void makeCallForMode(CallMode mode) {
        // The statistics event is posted on every tap, even when no device is set and no call is
        // placed.
        RxBus.get().post(new StatIncrease("makecall_from_member_detail"));
        if (mDevice != null) {
            // The call intent is built and started right after this returns; the dialog's answer
            // only changes the save-net setting.
            alert34gSaveNetModeOnce();
            boolean disableReminder = false;
            // The ring reminder is on unless the device's config disables it, and a device with no
            // config keeps it on.
            Config config = mDevice.getConfig();
            if (config != null) {
                disableReminder = config.isDisableReminderIncall();
            }

            // Flags on the shared CallStateManager singleton that this call came from the member
            // page, before CallActivity is started.
            getStateManager().setCallFromMemberDetail(true);
            L.e("NEMO_UI", "Going to CallActivity from DeviceListFragment.");

            Intent intent = new Intent(this, CallActivity.class);
            // The remote end is addressed by the device id as a string with DeviceType.HARD, as an
            // outgoing peer call in the requested mode.
            CallIntent.putExtra(intent, "com.zaijia.master.intent.action.call.out_call", null, mDevice, PeerType.PeerType_Peer,
                    mode, new RemoteUri(String.valueOf(mDevice.getId()), DeviceType.HARD), "", "app_contact");
            intent.putExtra(KEY_RING_REMINDER, !disableReminder);
            startActivity(intent);
        }
    }

    /** 3.4G环境省流量 */
    private void alert34gSaveNetModeOnce() {
        // Prompts only on a mobile network, only if save-net mode is already enabled, and only
        // once. The prompted flag is stored before the dialog shows, so dismissing it also counts.
        if (!isMobileNetType() || localConfigPreference.isNetModePrompted() || !localConfigPreference.isSaveNetModeEnabled()) {
            return;
        }
        localConfigPreference.setNetModePrompted(true);

        new AlertDialogBuilder(this).setMessage(getString(R.string.save_net_diglog_prompt))
                .setLeftButtonText(getString(R.string.save_net_cancel)).setRightButtonText(getString(R.string.save_net_sure))
                .setOnDialogClickListener(new AlertDialogBuilder.OnDialogClickListener() {
                    @Override
                    public void customAlertDialogOnClick(AlertDialogBuilder dialog, boolean isButtonLeft) {
                        // Only the right button acts: it keeps save-net mode on locally and in the
                        // service and shows a confirmation toast. The left button changes nothing
                        // here.
                        if (!isButtonLeft) {
                            updateLocalConfig(true, false);
                            AlertUtil.showToast(R.string.save_net_promot);
                        }
                    }
                }).show();
    }

    private boolean isMobileNetType() {
        // Returns true only for a MOBILE network state. No service, a RemoteException (state stays
        // null) or any other type gives false.
        if (getAIDLService() != null) {
            NetworkState state = null;
            try {
                state = getAIDLService().getNetworkState();
            } catch (RemoteException e) {
            }
            if (state != null && state.getType() == NetworkState.NetworkType.MOBILE) { return true; }
        }
        return false;
    }

    /**
     * Stores the save-net flag in local preferences and then in the service. A failing service
     * call is logged while the local value stays written.
     */
    private void updateLocalConfig(boolean saveNetModeEnabled, boolean netModePrompted) {
        localConfigPreference.setSaveNetModeEnabled(saveNetModeEnabled);
        try {
            getAIDLService().setSaveNetMode(saveNetModeEnabled);
        } catch (RemoteException e) {
            L.e("aidl error");
        }
    }

    private CallStateManager getStateManager() {
        return CallStateManager.getInstance();
    }

}
