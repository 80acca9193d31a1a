/*
 * Searches for a user by phone number from a title-less screen, with a search button and a back
 * button. A search shows a loading dialog and calls the AIDL service; the reply comes back to
 * onMessage as message 4064. A UserProfile reply sets the request type from the user's state and
 * circle membership and opens OperationDetailActivity. Two RestMessage error cases open
 * SearchNotFoundActivity. The circle id comes from the intent; the login user and the circle are
 * fetched once the service is ready. Both screens take their device from the circle's nemo, and
 * contact suggestions come from a shared list read on a worker thread.
 */
package com.valvirex.vulture.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import aidl.NemoAidlService;

import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.vulture.adapter.PhoneContactAdapter;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.valvirex.vulture.activity.business.OperationDetailActivity;
import com.valvirex.vulture.activity.business.personaldeatail.SearchNotFoundActivity;
import com.valvirex.vulture.business.po.UserPhoneContactModel;
import com.valvirex.vulture.business.utils.PhoneContactUtil;
import com.zaijia.master.R;

import java.util.List;

/**
 * 添加好友(加号添加).
 */
public class AddFriendFromPlusActivity extends BaseServiceActivity {

    /**
     * Suggestions begin after one typed character, because the threshold is 1.
     */
    private AutoCompleteTextView textPhoneNumber;

    /**
     * Only M_CIRCLE_ID is read here; the device comes from the queried circle.
     */
    public static final String M_NEMO_DEVICE = "m_nemoDevice";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_REQUEST_TYPE = "m_requestType";

    /**
     * Set only from a search reply; a state other than 0, 8 or 4 keeps the previous value, which
     * is 0 before any search.
     */
    private int mRequestType;

    /**
     * Null until the service is ready, or if the query failed; then no device is forwarded and the
     * membership check returns false.
     */
    private NemoCircle nemoCircle;

    /**
     * Null if getLoginUser failed, which turns off the read-only comparison.
     */
    private UserProfile mLoginUser;

    /**
     * 0 when the intent has no circle id.
     */
    private long mCircleId;

    /**
     * The last searched number with spaces removed, used in the reply handler's contact match and
     * extras.
     */
    private String searchPhoneNumber;
    private PhoneContactAdapter mAdapter;
    private Button searchBtn;

    /**
     * Assigned on the worker thread in onCreate; null until then or if the shared list is null.
     */
    private List<UserPhoneContactModel> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_frend_from_plus);
        textPhoneNumber = (AutoCompleteTextView) findViewById(R.id.text_search_phone);
        searchBtn = (Button) findViewById(R.id.search_phone_button);
        // The button is the only way to start a typed search here; there is no Enter-key listener.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is read off the UI thread; the adapter is built on the UI thread,
                // because views may only be touched there.
                mList = PhoneContactUtil.userPhoneContact;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a list no adapter is set, so no suggestions show and the item
                        // listener cannot fire.
                        if (mList != null) {
                            mAdapter = new PhoneContactAdapter(AddFriendFromPlusActivity.this, mList);
                            textPhoneNumber.setAdapter(mAdapter);
                        }
                    }
                });
            }
        }).start();

        textPhoneNumber.setThreshold(1);
        textPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserPhoneContactModel contact = mAdapter.getContact(i);
                if (contact != null) {
                    // The chosen number fills the box with the cursor at its end, and the search
                    // starts without pressing the button.
                    textPhoneNumber.setText(contact.getPhone());
                    textPhoneNumber.setSelection(textPhoneNumber.getText().length());
                    search();
                }
            }
        });

        textPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The back control just closes this screen.
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService nemoAidlService) {
        // A failed call leaves mLoginUser null, with nothing logged.
        try {
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
        }

        try {
            // A failed query leaves nemoCircle null, with nothing logged; each call has its own
            // try, so one failure does not skip the other.
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
        }

    }

    /**
     * Unlike the Enter-key variant, this screen stays open after the detail screen starts. The
     * device passed on is the queried circle's nemo, or none if the circle is unknown.
     */
    private void goContactOperation(UserProfile mUser, boolean readOnly) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) mUser);
        intent.putExtra("m_requestType", mRequestType);
        intent.putExtra("m_requestNemo", (Parcelable) (nemoCircle == null ? null : nemoCircle.getNemo()));
        intent.putExtra("m_circleId", mCircleId);
        // 仅显示资料
        intent.putExtra("m_mode_read_only", readOnly);
        startActivity(intent);
    }

    /**
     * 点击"搜索" 按钮时的操作
     */
    private void search() {
        popupDialog(R.string.loading);
        // Only spaces are removed: "123 456 7890" becomes "1234567890".
        searchPhoneNumber = textPhoneNumber.getText().toString().replace(" ", "");
        try {
            // The result arrives later in onMessage, which hides the dialog.
            getAIDLService().searchUserByPhone(searchPhoneNumber);
        } catch (RemoteException e) {
            // No reply will come, so the loading dialog goes now.
            hideDialog();
        }
    }

    /**
     * Matches by id against each circle member, skipping entries without a user; returns false
     * when there is no circle.
     */
    private boolean exitsInCurrentCircle(UserProfile userProfile){
        if(nemoCircle==null) return false;

        for(UserNemoCircle userNemoCircle:nemoCircle.getUsers()){
            if(userNemoCircle.getUser()!=null && userNemoCircle.getUser().getId()==userProfile.getId()){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMessage(Message message) {

        // Only message 4064, the search reply, is handled.
        switch (message.what) {
            case 4064:
                if (message.obj instanceof UserProfile) {
                    // State 0 or 8 asks to add a friend; state 4 picks in-circle or add-to-circle
                    // from membership; other states keep the earlier type.
                    final UserProfile mUser = (UserProfile) message.obj;
                    // 按用户状态确定请求类型
                    if(mUser.getState() == 0 || mUser.getState() == 8){
                        mRequestType = OperationDetailActivity.REQUEST_TYPE_ADD_FRIEND;
                    }else if(mUser.getState() == 4){
                        if(exitsInCurrentCircle(mUser)){
                            // 存在于当前Nemo
                            mRequestType = OperationDetailActivity.REQUEST_TYPE_IN_CIRCLE;
                        }else{
                            mRequestType = OperationDetailActivity.REQUEST_TYPE_ADD_TO_CIRCLE;
                        }
                    }
                    // true opens the detail read-only when the user found themselves, who are
                    // unknown if getLoginUser failed.
                    goContactOperation(mUser,mLoginUser != null && mUser.getId() == mLoginUser.getId());
                } else if (message.obj instanceof RestMessage) {
                    RestMessage mRestMessage = (RestMessage) message.obj;
                    Intent intent = null;
                    // For error 2070 the not-found screen gets the number, the circle's nemo and,
                    // when found, the matching contact name.
                    if (mRestMessage != null && mRestMessage.getErrorCode() == 2070) {
                        // 跳转至搜索不到的页面
                        intent = new Intent(this, SearchNotFoundActivity.class);
                        // 获取与要添加的手机号匹配的联系人名称
                        if (mList != null) {
                            for (UserPhoneContactModel matchModel : mList) {
                                // Exact match: stored contact numbers keep their spaces, so "123
                                // 456" does not match a search for "123456".
                                if (matchModel.getPhone().equals(searchPhoneNumber)) {
                                    intent.putExtra("m_name", matchModel.getName());
                                    break;
                                }
                            }
                        }
                        // SINGLE_TOP reuses an existing SearchNotFoundActivity at the top instead
                        // of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("m_phone", searchPhoneNumber);
                        intent.putExtra("m_device", (Parcelable) (nemoCircle == null ? null : nemoCircle.getNemo()));
                        startActivity(intent);
                    } else if (mRestMessage != null && message.arg1 == 404 && mRestMessage.getErrorCode() == 2039) {
                        // 跳转至搜索不到的页面
                        intent = new Intent(this, SearchNotFoundActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("m_phone", searchPhoneNumber);
                        // Error 2039 with arg1 404 adds this flag and skips the contact-name
                        // lookup.
                        intent.putExtra("m_in_diffent_world", true);
                        intent.putExtra("m_device", (Parcelable) (nemoCircle == null ? null : nemoCircle.getNemo()));
                        startActivity(intent);
                    }

                } else if (message.obj instanceof Exception) {
                    // An exception is only logged; no screen is opened.
                    L.e("failure with exception, unknown.", (Exception) message.obj);
                }
                // Runs for every 4064 reply, so the loading dialog closes even when no screen is
                // started.
                hideDialog();
                break;
            default:
                break;
        }
    }
}
