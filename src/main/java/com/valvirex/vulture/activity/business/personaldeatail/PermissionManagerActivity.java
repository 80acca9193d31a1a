/*
 * Lets the user switch a device's privacy permission on or off and reports the choice back to the
 * opening screen. The starting state comes from the HAS_PRIVATE extra, and each accepted toggle
 * stores it as the activity result with RESULT_CODE and shows or hides both check marks. The
 * auto-record row appears only when the circle id kept in shared preferences belongs to a member,
 * and two detail rows open the auto-connect and auto-record detail screens. Statistics events are
 * posted on RxBus for opening, toggling and each detail tap.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SettingSlipButton;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.valvirex.vulture.activity.ServiceManager;
import com.valvirex.vulture.business.utils.MemberUtil;
import com.valvirex.vulture.utils.SharePreferencesUtils;
import com.hwangjr.rxbus.RxBus;
import com.zaijia.master.R;

import java.util.logging.Logger;

/**
 * 权限管理相关
 */
public class PermissionManagerActivity extends BaseNavigationActivity {
    private Logger LOGGER = Logger.getLogger("PermissionManagerActivity");

    public static final String HAS_PRIVATE = "has_private";
    /**
     * Result code the caller compares against. It is set only by setPrivateReust, so leaving
     * without a toggle returns RESULT_CANCELED.
     */
    public static final int RESULT_CODE = 200;

    boolean mIsPrivate = false;

    private SettingSlipButton mSlipButton;
    private View mCallCheck, mRecordCheck;

    private View mRecordCheckLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_permission_manager);
        setNavigationBarType(3);
        setNavigationTitle(R.string.permission_manager);

        mIsPrivate = getIntent().getBooleanExtra(HAS_PRIVATE, false);
        mCallCheck = findViewById(R.id.call_check);
        mRecordCheck = findViewById(R.id.record_check);

        mRecordCheckLayout = findViewById(R.id.record_check_layout);
        // Reads the stored current circle id, defaulting to an empty string when nothing was
        // saved. MemberUtil decides from it whether the record row is shown.
        String defCircleId = (String) SharePreferencesUtils.getSharePreferences("is_member_sp", "cur_device_id", "");
        if (MemberUtil.isMember(defCircleId)) {
            LOGGER.info("is member");
            mRecordCheckLayout.setVisibility(View.VISIBLE);
        } else {
            LOGGER.info("not member");
            mRecordCheckLayout.setVisibility(View.GONE);
        }

        mSlipButton = (SettingSlipButton) findViewById(R.id.slip_button);
        // The initial state is applied before the listener is registered, so opening the screen
        // neither fires onChanged nor sets a result.
        mSlipButton.setChecked(mIsPrivate);
        updateUIForPermission(mIsPrivate);
        mSlipButton.setOnSlipChangeListener(new SettingSlipButton.OnSlipChangeListener() {
            @Override
            public void onChanged(boolean checked, View view) {
                try {
                    // Offline, the switch flips back, the toggle is not recorded as a result and the
                    // check marks stay as they were. A RemoteException falls through, and the toggle
                    // is then accepted.
                    if (ServiceManager.getService() != null && ServiceManager.getService().getNetworkState() != null
                            && !ServiceManager.getService().getNetworkState().isActive()) {
                        AlertUtil.showNoNetworkToast();
                        mSlipButton.setChecked(!checked);
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Each accepted toggle overwrites the result, so the last position wins. For
                // example, switching on then off returns HAS_PRIVATE false with RESULT_CODE.
                setPrivateReust(checked);
                updateUIForPermission(checked);
                RxBus.get().post(new StatIncrease("11855"));
            }
        });

        findViewById(R.id.call_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionManagerActivity.this, AutoCallConnectDetailActivity.class);
                startActivity(intent);
                RxBus.get().post(new StatIncrease("11856"));
            }
        });

        findViewById(R.id.record_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionManagerActivity.this, AutoRecordDetailActivity.class);
                startActivity(intent);
                RxBus.get().post(new StatIncrease("11857"));
            }
        });

        RxBus.get().post(new StatIncrease("11854"));
    }

    private void setPrivateReust(boolean checked) {
        Intent intent = new Intent();
        intent.putExtra(PermissionManagerActivity.HAS_PRIVATE, checked);
        setResult(PermissionManagerActivity.RESULT_CODE, intent);
    }

    private void updateUIForPermission(boolean checked) {
        // INVISIBLE rather than GONE keeps the marks' space, so the rows do not shift when
        // toggled. Both marks follow the same flag.
        mCallCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        mRecordCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
