/*
 * The activity sets the message, the requester and the notification. A tap on agree or decline
 * calls the service and stores the answer in answering. The activity then hands the service's
 * reply to onMessage. A Notification with the expected id ends the step through
 * FriendInviteListener, and any non-Notification reply shows a failure toast. answering is the
 * only state linking request to reply; null means nothing is pending.
 */
package com.valvirex.vulture.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.ServiceManager;
import com.zaijia.master.R;

/**
 * Guide step: a friend request to join someone's nemo, which the user agrees to or declines; the
 * service's reply (4066, handed on by the activity) ends the step.
 */
public class GuideFriendInviteFragment extends Fragment {

    public interface FriendInviteListener {
        void onFriendInviteDone(boolean isAgree);
    }

    private TextView messageView;
    private String message;
    private long requesterUserId;
    private Notification notification;

    /** The answer being sent, until the service replies. */
    private Boolean answering;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_friend_invite, container, false);
        messageView = (TextView) view.findViewById(R.id.tv_invite_message);
        messageView.setText(message);
        view.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        view.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreateView, only the field is kept, and onCreateView copies it to the view.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setRequesterUserId(long userId) {
        requesterUserId = userId;
    }

    public void setNotification(Notification n) {
        notification = n;
    }

    private void answer(boolean agree) {
        // Taps are ignored while an answer is pending, so only one request is sent at a time.
        if (answering != null) {
            return;
        }
        answering = agree;
        try {
            ServiceManager.getService().answerFriendRequest(requesterUserId, agree);
        } catch (RemoteException e) {
            // A failed call clears the pending answer so the user can tap again.
            answering = null;
            AlertUtil.showToast(R.string.http_connect_failure_exception);
        }
    }

    /** The service's reply to an answer; one for another request is not this step's. */
    public void onMessage(Message msg) {
        // A reply that arrives with nothing pending is ignored.
        if (answering == null) {
            return;
        }
        boolean agree = answering;
        if (msg.obj instanceof Notification) {
            // With no notification set, any Notification reply ends the step. With one set, a
            // Notification with another id is skipped and the answer stays pending.
            if (notification != null && ((Notification) msg.obj).getId() != notification.getId()) {
                return;
            }
            answering = null;
            ((FriendInviteListener) getActivity()).onFriendInviteDone(agree);
        } else {
            answering = null;
            AlertUtil.showToast(R.string.http_connect_failure_exception);
        }
    }
}
