/*
 * Reads the user, request type, requesting nemo, circle and read-only flag from the intent once in
 * onCreate, and shows the button only for types 3 and 1 when not read-only. A tap shows a progress
 * dialog and asks the service. The answer comes back later as message 4066 or 4068 in onMessage,
 * which hides the dialog. It then either shows a failure toast, or hides the button and shows a
 * hint.
 */
package com.valvirex.vulture.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

/**
 * A user found by phone number. Unless read-only, one button does what the request type names:
 * 3 asks the user to be a friend (of the requesting nemo), 1 adds the user to the circle; 5 says
 * the user is already in the circle.
 */
public class OperationDetailActivity extends BaseNavigationActivity {

    public static final String M_USER = "m_user";
    public static final String M_REQUEST_TYPE = "m_requestType";
    public static final String M_REQUEST_NEMO = "m_requestNemo";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_MODE_READ_ONLY = "m_mode_read_only";

    public static final int REQUEST_TYPE_ADD_TO_CIRCLE = 1;
    public static final int REQUEST_TYPE_ADD_FRIEND = 3;
    public static final int REQUEST_TYPE_IN_CIRCLE = 5;

    private static final int MSG_FRIEND_INVITE = 4066;
    private static final int MSG_CIRCLE_MEMBER_ADD = 4068;

    /**
     * Must be in the intent: its name and phone are shown in onCreate without a null check.
     */
    private UserProfile mUser;
    private int mRequestType;
    private UserDevice mRequestNemo;
    /**
     * 0 when the intent has no circle id; it is used only when adding to the circle.
     */
    private long mCircleId;

    private Button operationButton;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_operation_detail);
        setNavigationBarType(3);
        setNavigationTitle(R.string.operation_detail_title);
        mUser = getIntent().getParcelableExtra(M_USER);
        mRequestType = getIntent().getIntExtra(M_REQUEST_TYPE, 0);
        mRequestNemo = getIntent().getParcelableExtra(M_REQUEST_NEMO);
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0);
        boolean readOnly = getIntent().getBooleanExtra(M_MODE_READ_ONLY, false);

        ((TextView) findViewById(R.id.operation_user_name)).setText(mUser.getDisplayName());
        ((TextView) findViewById(R.id.operation_user_phone)).setText(mUser.getCellPhone());
        operationButton = (Button) findViewById(R.id.operation_button);
        hintView = (TextView) findViewById(R.id.operation_hint);
        // Read-only overrides every type: such a page shows no button and no hint.
        if (!readOnly && mRequestType == REQUEST_TYPE_ADD_FRIEND) {
            operationButton.setText(R.string.operation_add_friend);
        } else if (!readOnly && mRequestType == REQUEST_TYPE_ADD_TO_CIRCLE) {
            operationButton.setText(R.string.operation_add_to_circle);
        } else {
            operationButton.setVisibility(View.GONE);
            // Types other than 1, 3 and 5, including a missing type read as 0, show neither button
            // nor hint.
            if (!readOnly && mRequestType == REQUEST_TYPE_IN_CIRCLE) {
                hintView.setText(R.string.operation_already_in_circle);
            }
        }
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate();
            }
        });
    }

    private void operate() {
        popupDialog(R.string.loading);
        try {
            if (mRequestType == REQUEST_TYPE_ADD_FRIEND) {
                // A missing requesting nemo is sent as id 0.
                getAIDLService().inviteFriend(mUser.getId(), mRequestNemo == null ? 0 : mRequestNemo.getId());
            } else {
                // Every type other than 3 ends up here, but the button is only shown for type 1.
                getAIDLService().addCircleMember(mCircleId, mUser.getId());
            }
        } catch (RemoteException e) {
            // A failed call only closes the dialog: no toast is shown, and the button stays for
            // another try.
            hideDialog();
        }
    }

    @Override
    protected void onMessage(Message message) {
        if (message.what != MSG_FRIEND_INVITE && message.what != MSG_CIRCLE_MEMBER_ADD) {
            return;
        }
        hideDialog();
        // Success is any other object, including null. The button is then hidden so the request is
        // not sent twice, and the hint names which request went through.
        if (message.obj instanceof RestMessage || message.obj instanceof Exception) {
            AlertUtil.showToast(R.string.operation_failed);
        } else {
            operationButton.setVisibility(View.GONE);
            hintView.setText(message.what == MSG_FRIEND_INVITE
                    ? R.string.operation_invite_sent : R.string.operation_added_to_circle);
        }
    }
}
