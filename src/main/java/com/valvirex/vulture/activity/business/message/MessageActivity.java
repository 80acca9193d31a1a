/*
 * Shows a text conversation between the logged-in user and one endpoint, and sends and receives
 * its messages through the AIDL service. onCreate reads the endpoint from the intent and keeps the
 * send button disabled. onViewAndServiceReady then takes the user id, enables sending and requests
 * the unread messages. Replies come back later through onMessage: unread results are appended and
 * acknowledged, and send results settle the oldest pending row. Every message, incoming or typed,
 * lives in rows, which the list adapter draws.
 */
package com.valvirex.vulture.activity.business.message;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import aidl.NemoAidlService;

import android.log.L;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.valvirex.vulture.rest.model.entity.ImUnreadItem;
import com.valvirex.vulture.rest.model.entity.MediaType;
import com.valvirex.vulture.rest.model.entity.SendState;
import com.valvirex.vulture.rest.model.entity.UnreadMsg;
import com.valvirex.vulture.rest.model.req.ImAckMsgReq;
import com.valvirex.vulture.rest.model.req.ImPullUnreadReq;
import com.valvirex.vulture.rest.model.req.ImSendMsgReq;
import com.valvirex.vulture.rest.model.resp.ImPullUnreadResp;
import com.valvirex.vulture.rest.model.resp.ImSendMsgResp;
import com.valvirex.vulture.service.NemoServiceImpl;
import com.zaijia.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one endpoint (to_ep_type / to_ep_id, a nemo or a user), titled with
 * to_name: its unread text messages are pulled and acknowledged when the screen opens, and text
 * messages typed here are sent to it. Sent messages show whether they are on their way, sent or
 * failed.
 */
public class MessageActivity extends BaseNavigationActivity {

    /**
     * Intent extra keys that onCreate reads; a missing type or id becomes 0.
     */
    public static final String TO_EP_ID = "to_ep_id";
    public static final String TO_EP_TYPE = "to_ep_type";
    public static final String TO_NAME = "to_name";
    /** The endpoint type of a user; the app's user is always one. */
    private static final byte EP_TYPE_USER = 1;
    /**
     * Sent as the pageSize of the unread pull request.
     */
    private static final int PAGE_SIZE = 50;

    /** One message of the conversation and its send state. */
    private static class Row {
        final UnreadMsg message;
        final boolean mine;
        /**
         * Starts as SENDING for typed messages and NORMAL for received ones. It changes later only
         * in send (on a RemoteException) and in onMessage.
         */
        int state;

        Row(UnreadMsg message, boolean mine, int state) {
            this.message = message;
            this.mine = mine;
            this.state = state;
        }
    }

    /**
     * Display order of the conversation, holding received and own messages alike. The adapter,
     * show and onMessage share it, and onMessage's oldest-pending search depends on rows being
     * kept in append order.
     */
    private final List<Row> rows = new ArrayList<>();
    private final Gson gson = new Gson();
    private byte toEpType;
    private long toEpId;
    private String toName;
    private long userId;
    /**
     * Counter per screen instance for outgoing requests; pre-incremented, so the first message
     * gets 1, the next 2, and a new screen starts over.
     */
    private int seq;
    private EditText input;
    private ListView list;
    /**
     * A recycled convertView may come from a row of the other side, so getView sets gravity,
     * sender, bubble, visibility and state text on every call. The item layout's root must be a
     * LinearLayout, because the code casts it to one.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_message, parent, false);
            Row row = rows.get(position);
            ((LinearLayout) view).setGravity(row.mine ? Gravity.END : Gravity.START);
            ((TextView) view.findViewById(R.id.message_sender)).setText(row.mine ? getString(R.string.message_me) : toName);
            TextView text = (TextView) view.findViewById(R.id.message_text);
            text.setText(row.message.msgContent);
            text.setBackgroundResource(row.mine ? R.drawable.message_bubble_mine : R.drawable.message_bubble_other);
            TextView state = (TextView) view.findViewById(R.id.message_state);
            state.setVisibility(row.mine ? View.VISIBLE : View.GONE);
            // SENDING shows "sending", FAILED shows "send failed", and any other state, such as
            // NORMAL after a reply, shows "sent".
            state.setText(row.state == SendState.MESSAGE_SEND_STATE_SENDING ? R.string.message_sending
                    : row.state == SendState.MESSAGE_SEND_STATE_FAILED ? R.string.message_send_failed : R.string.message_sent);
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_message);
        setNavigationBarType(3);
        // The extra is stored as an int and narrowed to byte here to match the request fields.
        toEpType = (byte) getIntent().getIntExtra(TO_EP_TYPE, 0);
        toEpId = getIntent().getLongExtra(TO_EP_ID, 0);
        toName = getIntent().getStringExtra(TO_NAME);
        ((TextView) findViewById(R.id.navigation_title)).setText(toName);
        list = (ListView) findViewById(R.id.message_list);
        list.setAdapter(adapter);
        input = (EditText) findViewById(R.id.message_input);
        // Stays disabled until onViewAndServiceReady has a logged-in user, because send puts
        // userId into every request.
        findViewById(R.id.message_send).setEnabled(false);
        findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService service) {
        try {
            UserProfile user = service.getLoginUser();
            // With no logged-in user, sending stays disabled and nothing is pulled.
            if (user == null) {
                return;
            }
            userId = user.getId();
            findViewById(R.id.message_send).setEnabled(true);
            ImPullUnreadReq request = new ImPullUnreadReq();
            request.fromEpType = toEpType;
            request.fromEpId = toEpId;
            request.toEpType = EP_TYPE_USER;
            request.toEpId = userId;
            request.pageSize = PAGE_SIZE;
            // The result does not come back from this call; it arrives in onMessage as
            // MSG_IM_UNREAD.
            service.imPullUnread(request);
        } catch (RemoteException e) {
            L.e("aidl error");
        }
    }

    /**
     * Blank or whitespace-only text is ignored. Otherwise the message is shown at once as SENDING,
     * the input is cleared, and the request is handed to the service. The final state comes either
     * from the catch below or from a later MSG_IM_SENT in onMessage.
     */
    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ImSendMsgReq request = new ImSendMsgReq();
        request.fromEpType = EP_TYPE_USER;
        request.fromEpId = userId;
        request.toEpType = toEpType;
        request.toEpId = toEpId;
        request.mediaType = MediaType.IM_TEXT;
        request.seq = ++seq;
        request.msgContent = text;
        request.pushContent = text;
        // A local copy of the outgoing message, so the row can be displayed before the service
        // answers.
        UnreadMsg message = new UnreadMsg();
        message.fromEpType = request.fromEpType;
        message.fromEpId = userId;
        message.toEpType = toEpType;
        message.toEpId = toEpId;
        message.mediaType = request.mediaType;
        message.seq = request.seq;
        message.msgContent = text;
        // A device-clock time that lasts until a successful reply replaces it with the response's
        // sendTime.
        message.sendTime = System.currentTimeMillis();
        Row row = new Row(message, true, SendState.MESSAGE_SEND_STATE_SENDING);
        show(row);
        input.setText("");
        try {
            getAIDLService().imSendMessage(request);
        } catch (RemoteException e) {
            row.state = SendState.MESSAGE_SEND_STATE_FAILED;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the row, refreshes the list and scrolls so the newest message is visible.
     */
    private void show(Row row) {
        rows.add(row);
        adapter.notifyDataSetChanged();
        list.setSelection(rows.size() - 1);
    }

    @Override
    protected void onMessage(Message msg) {
        // Other message codes are ignored, and so is an unread result whose obj is not an
        // ImPullUnreadResp.
        if (msg.what == NemoServiceImpl.MSG_IM_UNREAD && msg.obj instanceof ImPullUnreadResp) {
            showUnread((ImPullUnreadResp) msg.obj);
        } else if (msg.what == NemoServiceImpl.MSG_IM_SENT) {
            // Replies come in the order the messages went out, so a failure belongs to the
            // oldest message still on its way.
            for (Row row : rows) {
                // Example: rows A and B are both SENDING; the first reply settles A, the second
                // settles B. A reply that arrives with no SENDING row is dropped.
                if (row.mine && row.state == SendState.MESSAGE_SEND_STATE_SENDING) {
                    // Any obj that is not an ImSendMsgResp, null included, marks the row as
                    // failed.
                    if (msg.obj instanceof ImSendMsgResp) {
                        ImSendMsgResp response = (ImSendMsgResp) msg.obj;
                        row.message.msgId = response.msgId;
                        row.message.sendTime = response.sendTime;
                        row.state = SendState.MESSAGE_SEND_STATE_NORMAL;
                    } else {
                        row.state = SendState.MESSAGE_SEND_STATE_FAILED;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Each item's unreadMsgs are JSON strings parsed into UnreadMsg. Only IM_TEXT messages are
     * shown and acknowledged; other media types are neither shown nor acknowledged, so they stay
     * unread. A null unreadItems shows nothing.
     */
    private void showUnread(ImPullUnreadResp response) {
        List<Long> read = new ArrayList<>();
        if (response.unreadItems != null) {
            for (ImUnreadItem item : response.unreadItems) {
                for (String text : item.unreadMsgs) {
                    UnreadMsg message = gson.fromJson(text, UnreadMsg.class);
                    if (message.mediaType == MediaType.IM_TEXT) {
                        show(new Row(message, false, SendState.MESSAGE_SEND_STATE_NORMAL));
                        read.add(message.msgId);
                    }
                }
            }
        }
        if (read.isEmpty()) {
            return;
        }
        // The acknowledgement mirrors the pull request: from the peer endpoint to this user,
        // listing the shown message ids.
        ImAckMsgReq ack = new ImAckMsgReq();
        ack.fromEpType = toEpType;
        ack.fromEpId = toEpId;
        ack.toEpType = EP_TYPE_USER;
        ack.toEpId = userId;
        ack.ackList = read;
        try {
            getAIDLService().imAckMessages(ack);
        } catch (RemoteException e) {
            L.e("aidl error");
        }
    }
}
