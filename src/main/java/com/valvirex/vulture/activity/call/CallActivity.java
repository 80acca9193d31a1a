/*
 * Runs one outgoing call screen. onCreate rejects any intent that is not an out-call and derives
 * the layout mode and hardware flag from the remote URI and call mode. It then wires the video
 * group, statistics and roster views into the Toolbar, places the call and marks the call service
 * active. Toolbar actions arrive through onAction, are re-posted to the main thread and handled in
 * doAction, which calls the engine and reports the engine's returned state back to the Toolbar.
 * endCall undoes the active flag and finishes; onDestroy ensures it happens and unregisters the
 * battery and clock receiver.
 */
package com.valvirex.vulture.activity.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.vulture.activity.ServiceManager;
import com.valvirex.vulture.activity.call.view.svc.VideoGroupView;
import com.valvirex.vulture.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.vulture.fragment.CallStateManager;
import com.zaijia.master.R;

import java.util.Arrays;

import standin.call.CallEngine;

/**
 * The in-call screen. Started with CallIntent's extras, it places the call through the call
 * engine, marks the call active while it lasts, shows the video group and the Toolbar, and does
 * each Toolbar action through the engine, handing the engine's answer back to the Toolbar. A tap
 * on the screen shows or hides the Toolbar.
 */
public class CallActivity extends Activity implements OnToolbarActionListener {

    /** Observer (watching), P2P without a hardware endpoint, SVC (multi-party) or hardware. */
    public enum LayoutStatus {
        OBSERVER, P2P_NO_HARD, SVC_OR_HARD
    }

    /**
     * Shared singleton; isInCall on it decides whether endCall and onDestroy hang up.
     */
    private final CallEngine engine = CallEngine.getInstance();
    /**
     * Main-thread handler that defers every Toolbar action until the current tap has been handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toolbar toolbar;
    private VideoGroupView videoGroupView;
    private CallStatisticsView statisticsView;
    private CallRosterView rosterView;
    private WhiteBoardCell whiteBoardCell;
    private CallMode callMode;
    private String peerName;

    /** Keeps the Toolbar's clock and battery level current; an unknown level shows as full. */
    private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing a null receiver only reads the sticky battery broadcast, without registering
            // anything. Example: level 45 and scale 100 give 0.45.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int scale = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            toolbar.onBatteryUpdate(scale > 0 ? (float) battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / scale : 1f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Intent intent = getIntent();
        // Only an out-call intent proceeds. Anything else finishes before the toolbar is set or
        // the receiver registered, which onDestroy relies on.
        if (!CallIntent.ACTION_OUT_CALL.equals(CallIntent.getAction(intent))) {
            L.e("NEMO_UI", "CallActivity: no call to place");
            finish();
            return;
        }
        String remoteUri = CallIntent.getRemoteUri(intent);
        callMode = CallIntent.getCallMode(intent);
        UserDevice device = CallIntent.getDevice(intent);
        UserProfile peer = CallIntent.getPeer(intent);
        // Falls back from the device's display name to the peer's, then to the raw remote URI.
        peerName = device != null ? device.getDisplayName() : peer != null ? peer.getDisplayName() : remoteUri;
        // A URI counts as hardware when it ends with the suffix generateUri builds for an empty id
        // and type HARD. This flag drives the layout, whether FECC is allowed and the FECC
        // directions.
        boolean hard = remoteUri.endsWith(RemoteUri.generateUri("", DeviceType.HARD));
        // Observer mode wins whatever the URI is; otherwise hardware selects SVC_OR_HARD and
        // everything else P2P_NO_HARD.
        LayoutStatus layoutStatus = callMode == CallMode.CallMode_Observer ? LayoutStatus.OBSERVER
                : hard ? LayoutStatus.SVC_OR_HARD : LayoutStatus.P2P_NO_HARD;
        L.i("NEMO_UI", "CallActivity " + CallIntent.getPeerType(intent) + " " + remoteUri + " " + callMode);

        ((TextView) findViewById(R.id.call_peer_name)).setText(peerName);
        videoGroupView = (VideoGroupView) findViewById(R.id.video_group_view);
        statisticsView = (CallStatisticsView) findViewById(R.id.call_statistics_view);
        rosterView = (CallRosterView) findViewById(R.id.call_roster_view);
        toolbar = (Toolbar) findViewById(R.id.call_toolbar);
        toolbar.setActionListener(this);
        toolbar.setLayoutStatus(layoutStatus);
        toolbar.setVideoGroupView(videoGroupView);
        toolbar.setStatisticsView(statisticsView);
        toolbar.setRosterView(rosterView);
        toolbar.setFeccAllowed(hard);

        engine.placeCall(remoteUri, callMode);
        // Paired with setActive(false) in endCall.
        ServiceManager.getInstance().getCallService().setActive(true);
        // An audio-only call hides the local video and puts the Toolbar into its audio-only state
        // from the start.
        if (callMode == CallMode.CallMode_AudioOnly) {
            videoGroupView.setVoiceAnswer(true);
            toolbar.clickAudioOnly();
        }
        toolbar.setFeccDirections(hard, hard);
        toolbar.setToolbarShown(true, false);
        IntentFilter clockFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        clockFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(clockReceiver, clockFilter);
        // Called directly so the battery level shows at once instead of after the first broadcast;
        // the intent argument is unused, so null is fine.
        clockReceiver.onReceive(this, null);
        findViewById(R.id.call_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the Toolbar on any tap on the root view.
                toolbar.setToolbarShown(!toolbar.isToolbarShown(), true);
            }
        });
    }

    /**
     * The engine's answer comes after the request, as its callbacks would: the Toolbar has
     * finished handling the tap by then.
     */
    @Override
    public void onAction(final int action, final Bundle data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doAction(action, data);
            }
        });
    }

    private void doAction(int action, Bundle data) {
        L.i("NEMO_UI", "toolbar action " + action);
        // Paired codes share a call and differ in argument: 4/5 recording on/off, 12/13 pan -1/+1,
        // 15/16 horizontal step, 20/21 tilt +1/-1, 22/23 vertical step, and 33/34 hand down/up.
        // Codes 14 and 24 stop the pan and the tilt. Unlisted codes do nothing.
        switch (action) {
            case 3:
                endCall();
                break;
            case 4:
            case 5:
                // The Toolbar shows the state the engine returns, not the one requested.
                toolbar.setRecordingState(engine.setRecording(action == 4));
                break;
            case 6:
                // Toggles relative to the Toolbar's current mute state.
                toolbar.setMicMuted(engine.setMicMuted(!toolbar.isMicMuted()));
                break;
            case 7:
                Toast.makeText(this, getString(R.string.call_capture_saved, engine.capture()), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                engine.switchCamera();
                toolbar.enableSwitchCamera();
                break;
            case 12:
            case 13:
                engine.pan(action == 12 ? -1 : 1);
                break;
            case 14:
                engine.pan(0);
                break;
            case 15:
            case 16:
                engine.step(action == 15 ? -1 : 1, 0);
                break;
            case 17:
                engine.ringBell();
                break;
            case 20:
            case 21:
                engine.tilt(action == 20 ? 1 : -1);
                break;
            case 22:
            case 23:
                engine.step(0, action == 22 ? 1 : -1);
                break;
            case 24:
                engine.tilt(0);
                break;
            case 25:
                // Codes 25, 26 and 205 read their data bundle, so it must be non-null for them.
                engine.setAudioOnly(data.getBoolean("key_call_audio_only_flag"));
                toolbar.setAudioOnlyEnabled(true);
                break;
            case 26:
                engine.setSpeakerMode(data.getBoolean("key_call_speaker_mode_flag"));
                toolbar.setSpeakerEnabled(true);
                break;
            case 31:
                showWhiteboard(engine.setWhiteboard(true));
                break;
            case 32:
                showWhiteboard(engine.setWhiteboard(false));
                break;
            case 33:
            case 34:
                toolbar.setHandUpState(engine.setHandUp(action == 34));
                break;
            case 101:
                statisticsView.setStatistics(engine.getStatistics());
                break;
            case 103:
                // The roster is always just two entries: the user and peerName.
                rosterView.setRoster(Arrays.asList(getString(R.string.call_roster_me), peerName));
                break;
            case 204:
                toolbar.setRemoteVolume(engine.requestRemoteVolume(), callMode);
                break;
            case 205:
                toolbar.setRemoteVolume(engine.setRemoteVolume(data.getFloat("volume")), callMode);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps at most one whiteboard cell: turning it on again or off again changes nothing. The
     * Toolbar still receives the engine's answer either way.
     */
    private void showWhiteboard(boolean on) {
        if (on && whiteBoardCell == null) {
            whiteBoardCell = new WhiteBoardCell(this);
            videoGroupView.addCell(whiteBoardCell);
        } else if (!on && whiteBoardCell != null) {
            videoGroupView.removeCell(whiteBoardCell);
            whiteBoardCell = null;
        }
        toolbar.setWhiteboardState(on);
    }

    /**
     * Hangs up only while the engine is in a call. It then always clears the active flag and the
     * member-detail call flag and finishes.
     */
    private void endCall() {
        if (engine.isInCall()) {
            engine.hangUp();
        }
        ServiceManager.getInstance().getCallService().setActive(false);
        CallStateManager.getInstance().setCallFromMemberDetail(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen without the end-call action.
        if (engine.isInCall()) {
            endCall();
        }
        // toolbar is null only when onCreate bailed out before registering the receiver.
        if (toolbar != null) {
            unregisterReceiver(clockReceiver);
        }
        super.onDestroy();
    }
}
