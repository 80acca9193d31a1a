/*
 * Searches for a user by phone number and routes to the next screen based on the reply. A search
 * starts when Enter is pressed in the box or a contact suggestion is picked. It shows a loading
 * dialog and calls the AIDL service, and the reply comes back to onMessage as message 4064. A
 * UserProfile reply sets the request type from the user's state and circle membership, opens
 * OperationDetailActivity and closes this screen. Two RestMessage error cases open
 * SearchNotFoundActivity. The login user and the circle are fetched once the service is ready;
 * contact suggestions come from a shared list, read on a worker thread.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import aidl.NemoAidlService;

import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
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
 * 添加好友.
 */
public class AddFriendActivity extends BaseServiceActivity {

    /**
     * Suggestions begin after one typed character, because the threshold is 1.
     */
    private AutoCompleteTextView textPhoneNumber;

    /**
     * Read in onCreate and forwarded unchanged to the next screens.
     */
    public static final String M_NEMO_DEVICE = "m_nemoDevice";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_REQUEST_TYPE = "m_requestType";

    public static final int REQUEST_TYPE_CALL = 1; // 呼叫
    public static final int REQUEST_TYPE_NEMO_OPT = 2; // 操作搜索到的 nemo 设备

    /**
     * Set only from a search reply; a state other than 0, 8 or 4 leaves the previous value, which
     * is 0 before any search.
     */
    private int mRequestType;

    /**
     * Forwarded as m_requestNemo to the detail screen and as m_device to the not-found screen.
     */
    private UserDevice mNemoDevice;

    /**
     * Null until the service is ready, or if the query fails; with no circle, the membership check
     * returns false.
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
     * The last searched number with spaces removed, kept so the reply handler can match it against
     * contacts.
     */
    private String searchPhoneNumber;
    private PhoneContactAdapter mAdapter;
    /**
     * Written on the worker thread in onCreate, then read on the UI thread; null until that runs
     * or if the shared list is null.
     */
    List<UserPhoneContactModel> mList ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_frend);
        textPhoneNumber = (AutoCompleteTextView) findViewById(R.id.text_search_phone);
        textPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Acting only on ACTION_DOWN means one Enter press starts one search, not two
                // (down and up); returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    result = true;
                }
                return result;
            }
        });
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0);
        mNemoDevice = getIntent().getParcelableExtra(M_NEMO_DEVICE);
        // The shared contact list is read off the UI thread; the adapter is then built on the UI
        // thread, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mList  = PhoneContactUtil.userPhoneContact;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list leaves the box without an adapter, so no suggestions show
                        // and the item listener never fires.
                        if(mList!=null){
                            mAdapter = new PhoneContactAdapter(AddFriendActivity.this, mList);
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
                // Suggestions are taken from the adapter by position in the filtered list.
                UserPhoneContactModel contact = mAdapter.getContact(i);
                if(contact!=null){
                    // The chosen contact's number fills the box and the cursor moves to its end;
                    // the search then runs at once, with no Enter needed.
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
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService nemoAidlService) {
        try {
            // Each remote call has its own try, so a failed login lookup does not skip the circle
            // query.
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e("aidl getLoginUser error");
        }

        try {
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
            L.e("aidl queryNemoCircleById error,mCircleId is " + mCircleId);
        }

    }

    /**
     * Passes the user, request type, device, circle id and read-only flag; finish() removes this
     * screen, so going back from the detail skips the search.
     */
    private void goContactOperation(UserProfile mUser, boolean readOnly) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) mUser);
        intent.putExtra("m_requestType", mRequestType);
        intent.putExtra("m_requestNemo", (Parcelable) mNemoDevice);
        intent.putExtra("m_circleId", mCircleId);
        intent.putExtra("m_mode_read_only", readOnly);
        startActivity(intent);
        finish();
    }

    /**
     * 按输入的手机号搜索用户
     */
    private void search() {
        popupDialog(R.string.loading);
        // Only spaces are removed: "123 456 7890" becomes "1234567890", while dashes stay.
        searchPhoneNumber = textPhoneNumber.getText().toString().replace(" ", "");
        try {
            // The call only starts the search; the result arrives later in onMessage, which hides
            // the dialog.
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

        // Only message 4064, the search reply, is handled; all other messages are ignored.
        switch (message.what) {
            case 4064:
                if (message.obj instanceof UserProfile) {
                    // State 0 or 8 asks to add a friend; state 4 picks in-circle or add-to-circle
                    // from membership; other states keep the earlier request type.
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
                    // Read-only mode is used when the found user is the logged-in user, who is
                    // unknown if getLoginUser failed.
                    goContactOperation(mUser,mLoginUser != null && mUser.getId() == mLoginUser.getId());
                } else if (message.obj instanceof RestMessage) {
                    RestMessage mRestMessage = (RestMessage) message.obj;
                    Intent intent = null;
                    // For error 2070 the not-found screen gets the number, the device and, when
                    // found, a contact name.
                    if (mRestMessage != null && mRestMessage.getErrorCode() == 2070) {
                        // 跳转至搜索不到的页面
                        intent = new Intent(this, SearchNotFoundActivity.class);
                        // 获取与要添加的手机号匹配的联系人名称
                        if (mList != null) {
                            for (UserPhoneContactModel matchModel : mList) {
                                // Exact string match: the searched number has its spaces removed
                                // but the stored contact number does not, so "123 456" in contacts
                                // won't match a search for "123456".
                                if (matchModel.getPhone().equals(searchPhoneNumber)) {
                                    intent.putExtra("m_name", matchModel.getName());
                                    break;
                                }
                            }
                        }
                        // SINGLE_TOP reuses an existing SearchNotFoundActivity at the top of the
                        // stack instead of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("m_phone", searchPhoneNumber);
                        intent.putExtra("m_device", (Parcelable) mNemoDevice);
                        startActivity(intent);
                    } else if (mRestMessage != null && message.arg1 == 404 && mRestMessage.getErrorCode() == 2039){
                        // 跳转至搜索不到的页面
                        intent = new Intent (this, SearchNotFoundActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("m_phone", searchPhoneNumber);
                        // Error 2039 with arg1 404 adds this flag and skips the contact-name
                        // lookup.
                        intent.putExtra("m_in_diffent_world", true);
                        intent.putExtra("m_device", (Parcelable) mNemoDevice);
                        startActivity(intent);
                    }
                } else if (message.obj instanceof Exception) {
                    // An exception is only logged; the user stays on this screen.
                    L.e("failure with exception, unknown.", (Exception) message.obj);
                }
                // Reached for every 4064 reply, including RestMessage codes that start no screen,
                // so the loading dialog never lingers.
                hideDialog();
                break;
            default:
                break;
        }
    }
}
