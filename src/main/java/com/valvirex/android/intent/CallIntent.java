/*
 * Static helpers that write and read one set of call extras on an Intent, so the sender and the
 * call screen agree on keys and encodings. putExtra stores the profile and device as Serializable
 * and the peer type and mode by enum name. The getters reverse this and fall back to defaults when
 * peer type or mode is absent. The remote URI is stored under Toolbar's key and read back only as
 * text.
 */
package com.valvirex.android.intent;

import android.content.Intent;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.vulture.activity.call.Toolbar;

import java.io.Serializable;

/**
 * The extras of a call screen's intent: what to do (the call action), whom to call (a user or a
 * device, its remote URI "id@kind" and the kind of peer), how (the call mode), the number dialled
 * and where the call was started from. Enums and the URI go as text.
 */
public final class CallIntent {

    public static final String ACTION_OUT_CALL = "com.zaijia.master.intent.action.call.out_call";
    public static final String KEY_CALL_ACTION = "key_call_action";
    public static final String KEY_PEER = "key_call_peer";
    public static final String KEY_DEVICE = "key_call_device";
    public static final String KEY_PEER_TYPE = "key_call_peer_type";
    public static final String KEY_CALL_MODE = "key_call_mode";
    public static final String KEY_CALL_NUMBER = "key_call_number";
    public static final String KEY_CALL_SOURCE = "key_call_source";

    /**
     * Private, because the class has only static members.
     */
    private CallIntent() {
    }

    public static void putExtra(Intent intent, String action, UserProfile peer, UserDevice device, PeerType peerType,
                                CallMode mode, RemoteUri remoteUri, String number, String source) {
        intent.putExtra(KEY_CALL_ACTION, action);
        intent.putExtra(KEY_PEER, (Serializable) peer);
        intent.putExtra(KEY_DEVICE, (Serializable) device);
        // peerType, mode and remoteUri are dereferenced, so each must be non-null; peer, device,
        // number and source may be null.
        intent.putExtra(KEY_PEER_TYPE, peerType.name());
        intent.putExtra(KEY_CALL_MODE, mode.name());
        intent.putExtra(Toolbar.KEY_REMOTE_URI, remoteUri.toString());
        intent.putExtra(KEY_CALL_NUMBER, number);
        intent.putExtra(KEY_CALL_SOURCE, source);
    }

    public static String getAction(Intent intent) {
        return intent.getStringExtra(KEY_CALL_ACTION);
    }

    public static UserProfile getPeer(Intent intent) {
        return (UserProfile) intent.getSerializableExtra(KEY_PEER);
    }

    public static UserDevice getDevice(Intent intent) {
        return (UserDevice) intent.getSerializableExtra(KEY_DEVICE);
    }

    public static PeerType getPeerType(Intent intent) {
        String peerType = intent.getStringExtra(KEY_PEER_TYPE);
        // A missing extra means PeerType_Peer; a name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return peerType == null ? PeerType.PeerType_Peer : PeerType.valueOf(peerType);
    }

    public static CallMode getCallMode(Intent intent) {
        String mode = intent.getStringExtra(KEY_CALL_MODE);
        // A missing mode falls back to CallMode_AudioVideo; an unknown name throws the same way as
        // the peer type.
        return mode == null ? CallMode.CallMode_AudioVideo : CallMode.valueOf(mode);
    }

    public static String getRemoteUri(Intent intent) {
        // Returns the text that putExtra wrote, not a parsed RemoteUri.
        return intent.getStringExtra(Toolbar.KEY_REMOTE_URI);
    }
}
