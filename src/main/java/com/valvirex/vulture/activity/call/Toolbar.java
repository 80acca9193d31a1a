/*
 * Implements a landscape in-call toolbar as a RelativeLayout that inflates its controls on the
 * first setLayoutStatus call. Taps, drags and gestures on those controls become integer action
 * codes, sometimes with a Bundle, sent to the OnToolbarActionListener, and many of them also post
 * StatIncrease or StatEvent objects on RxBus. The caller pushes state back through setters for
 * mic, recording, speaker, share, whiteboard, hand-up, remote volume and battery, which redraw
 * icons and text; many of these setters do nothing until the views exist. The toolbarState field
 * holds a three-state machine (hidden, primary bars, secondary ring panel) that setToolbarShown,
 * animatePrimaryBars and showSecondToolbar move between, and each bar slides or fades over 300 ms.
 * The FECC pad turns button presses and drags into direction, tap and stop codes through
 * dispatchFeccCommand, and the ring panel turns its drag handle's top margin into a 0–1 volume.
 */
package com.valvirex.vulture.activity.call;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.dialog.AlertDialogBuilder;
import com.valvirex.android.rest.model.RemoteVolume;
import com.valvirex.android.rest.model.StatEvent;
import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.vulture.activity.call.view.SliderRelativeLayout;
import com.valvirex.vulture.activity.call.view.svc.VideoGroupView;
import com.hwangjr.rxbus.RxBus;
import com.zaijia.master.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class Toolbar extends RelativeLayout {

    private final Logger logger = Logger.getLogger("Toolbar");

    public static final int MODE_NONE = 0;
    /**
     * Values of toolbarState. Hidden means the toolbar has faded out or was never shown. Primary
     * means the top, right and optional FECC and bottom bars are in. Secondary means the ring
     * panel has replaced the right action bar.
     */
    private static final int TOOLBAR_STATE_HIDDEN = 0;
    private static final int TOOLBAR_STATE_PRIMARY = 1;
    private static final int TOOLBAR_STATE_SECONDARY = 2;
    public static final String KEY_REMOTE_URI = "key_remote_uri";

    /**
     * Duration used by each slide and fade of the individual bars; the fade of the whole toolbar
     * in fadeOutToolbar uses 500 ms instead.
     */
    public static final int TRANSITION_DURATION_MS = 300;
    public static final int SHORT_DELAY_MS = 150;

    /**
     * Formats the text of both clock views as 24-hour hours and minutes, for example 09:05.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Views that inflateViews looks up stay null until the first setLayoutStatus call; the null
     * checks in the public setters depend on that.
     */
    private ViewGroup topLayout;
    private ViewGroup topLayoutGroup;
    private View bottomLayout;
    private RelativeLayout topArea;
    /**
     * Container for the FECC pad. It also takes drag gestures through setupFeccPanTouch, and
     * feccPan is the knob that moves inside it.
     */
    private RelativeLayout feccControl;
    private ImageView feccControlBg;
    private ImageView feccPan;
    private ImageButton feccLeftButton;
    private ImageButton feccRightButton;
    private ImageButton feccUpButton;
    private ImageButton feccDownButton;
    private RelativeLayout micMuteView;
    private ImageView muteButton;

    private ImageView speakerIcon;
    private RelativeLayout speakerLayout;
    private RelativeLayout handUpView;
    private ImageView handUpButton;
    private TextView handUpText;

    private ImageButton shareImageButton;
    private TextView shareImageText;

    private ImageButton whiteboardButton;
    private TextView whiteboardText;

    private View ringAltView;
    /**
     * controlParent bounds the drag range of the ring handle (ringControlView), and the height of
     * ringVolumeBg scales the level indicator ringVolumeView.
     */
    private View controlParent;
    private View ringVolumeView;
    private View ringVolumeBg;
    private View ringControlView;
    private ImageView ringSoundIcon;

    private LinearLayout extraLayout;

    private Button statsButton;
    private Button rosterButton;
    private Button saveDumpButton;
    private CallStatisticsView statisticsView;
    private CallRosterView rosterView;

    /**
     * Battery and clock views come in primary and secondary copies that are always updated
     * together; each half icon's width is scaled against its full icon's width.
     */
    private ImageView batteryHalfPrimary;
    private ImageView batteryHalfSecondary;
    private ImageView batteryFullPrimary;
    private ImageView batteryFullSecondary;
    private TextView clockTextPrimary;
    private TextView clockTextSecondary;

    private View ringLayout;
    private View actionLayout;
    private View addOtherButton;
    private View recordingLayout;
    private View captureLayout;
    private View buzzerLayout;
    private ImageView buzzerButton;
    private TextView buzzerText;

    private ImageView recordingButton;
    private RelativeLayout switchCameraLayout;

    private View audioOnlyView;
    private TextView audioOnlyText;
    private ImageView audioOnlyButton;

    private ImageView muteIcon;
    private TextView muteText;

    private SliderRelativeLayout scrollTalkBar;

    private VideoGroupView videoGroupView;
    private View rootView;
    private View stopWatchView;

    /**
     * Last volume acknowledged through setRemoteVolume, in the 0–1 range, used to place the ring
     * panel and buzzer icon whenever the panel opens. The initial 0.5 falls in the mid band of
     * updateRingVolume.
     */
    private float remoteVolume = 0.5f;
    private MediaPlayer shutterPlayer;
    /**
     * Changed only by setMicMuted; a tap on the mic view just reports action 6 and leaves the new
     * state to the caller.
     */
    private AtomicBoolean micMuted = new AtomicBoolean(false);
    private AtomicBoolean controlsLocked = new AtomicBoolean(false);
    /**
     * True while the last setRecordingState reported starting or acting; the recording click reads
     * it to choose between action 5 and action 4.
     */
    private boolean recording;
    private boolean audioOnly = false;
    private AtomicBoolean ringerEnabled = new AtomicBoolean(false);
    /**
     * Starts true, so the full-screen mute control shows the muted label until setSpeakerMute says
     * otherwise.
     */
    private AtomicBoolean speakerMuted = new AtomicBoolean(true);
    private OnToolbarActionListener actionListener;

    /**
     * Axes the pad supports, set by setFeccDirections; drag commands and knob movement are applied
     * only along enabled axes.
     */
    private boolean feccHorizontal = false;
    private boolean feccVertical = false;
    private boolean verticalMode;
    /**
     * Starts true; the speaker toggle flips it locally and reports the new value under
     * key_call_speaker_mode_flag.
     */
    private boolean speakerMode = true;
    private boolean shareImageOn = false;
    private boolean whiteboardOn = false;
    /**
     * Last code passed to dispatchFeccCommand, used to insert a stop when movement changes axis.
     * The initial 14 is not one of 12, 13, 20 or 21, so the first command never adds an extra
     * stop.
     */
    private int lastFeccCommand = 14;
    /**
     * While false, setFeccVisible, setFeccDirections and the two FECC fade helpers force the pad
     * invisible, whatever else is asked.
     */
    private boolean feccAllowed = false;

    /**
     * Picks which layout updateLayoutForStatus applies, and picks the observing_ or talking_
     * prefix of the posted stat names.
     */
    private CallActivity.LayoutStatus layoutStatus;
    private View switchVerticalLayout = null;
    private View muteLayout = null;

    /**
     * Raw screen Y of the previous touch on the ring handle, so that each MOVE applies only the
     * change since the last event.
     */
    private int touchStartY = 0;
    /**
     * Drags the ring handle vertically by changing its top margin, recomputes the volume from the
     * new position on each move, and reports the final value on release.
     */
    private View.OnTouchListener ringTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are used because the handle itself moves; coordinates local
                    // to the view would shift under the finger.
                    int dy = (int) event.getRawY() - touchStartY;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Clamped to the parent's free height. Example: with a 300 px parent and a 50
                    // px handle, a margin of 240 plus a 30 px drag gives 270, which is cut to 250.
                    lp.topMargin += dy;
                    if (lp.topMargin < 0) {
                        lp.topMargin = 0;
                    }
                    if (lp.topMargin > controlParent.getHeight() - view.getHeight()) {
                        lp.topMargin = controlParent.getHeight() - view.getHeight();
                    }
                    view.setLayoutParams(lp);

                    // Resets the reference point so that the next MOVE uses only the new change.
                    touchStartY = (int) event.getRawY();

                    // Passing false keeps updateRingVolume from moving the handle, which the drag
                    // has already placed; only the icon and the indicator follow.
                    updateRingVolume(getRingVolume(), false);
                    updateBuzzerIcon(getRingVolume());

                    invalidate();
                    requestLayout();

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel commits the position: the volume goes out under the key
                    // volume with action 205, together with a StatIncrease.
                    float volume = getRingVolume();

                    updateRingVolume(volume, false);
                    updateBuzzerIcon(volume);

                    Bundle volBundle = new Bundle();
                    volBundle.putFloat("volume", volume);
                    RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                            "observing_change_volume" : "talking_change_volume"));
                    actionListener.onAction(205, volBundle);
                    break;
            }

            // Returning false lets the view's own touch handling run as well.
            return false;
        }
    };

    /**
     * Starts hidden; setToolbarShown(true) moves it to primary.
     */
    private int toolbarState = TOOLBAR_STATE_HIDDEN;
    /**
     * Set by clickAudioOnly so that a programmatic switch into audio-only does not post the
     * talking_change_voice event; the next switch into audio-only clears it.
     */
    private boolean skipAudioOnlyEvent = false;
    /**
     * Set through setBuzzerPressed. It chooses between the buzzer action (17) and opening the ring
     * panel, and it stops updateBuzzerIcon from replacing the buzzer image.
     */
    private boolean buzzerPressed;


    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before any control can be touched, because the handlers call actionListener
     * without a null check.
     */
    public void setActionListener(OnToolbarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Reveals the stats, roster and dump buttons; reached only through the long-press counter on
     * the mic view.
     */
    private void showDebugButtons() {
        statsButton.setVisibility(View.VISIBLE);
        rosterButton.setVisibility(View.VISIBLE);
        saveDumpButton.setVisibility(View.VISIBLE);
    }

    /**
     * The value is stored even before inflation; updateSpeakerMuteView redraws only once
     * muteLayout exists, and inflateViews redraws from the stored value.
     */
    public void setSpeakerMute(boolean speekerMuteState) {
        logger.info("setSpeekerMute " + speekerMuteState);
        this.speakerMuted.set(speekerMuteState);
        updateSpeakerMuteView();
    }

    private void updateSpeakerMuteView() {
        if (muteLayout != null) {
            logger.info("speekerMuteState " + speakerMuted.get());
            // The muted state pairs the unmute icon with the muted label, and the other state
            // pairs the mute icon with the mute_off label.
            if (speakerMuted.get()) {
                muteIcon.setImageResource(R.drawable.icon_unmute_fullscreen_selector);
                muteText.setText(R.string.muted);
            } else {
                muteIcon.setImageResource(R.drawable.icon_mute_fullscreen_selector);
                muteText.setText(R.string.mute_off);
            }
        }
    }

    /**
     * Re-enables the switch-camera control after its click disabled it. Unlike
     * setSwitchCameraEnabled it leaves alpha alone, and it needs the views inflated.
     */
    public void enableSwitchCamera() {
        switchCameraLayout.setEnabled(true);
    }

    /**
     * Only stored; the pad is hidden or shown on the next call to setFeccVisible or
     * setFeccDirections, or on the next fade.
     */
    public void setFeccAllowed(boolean allowed) {
        this.feccAllowed = allowed;
    }

    /**
     * Inflates the landscape toolbar layout into this view, caches the children and wires their
     * listeners. It runs once, from setLayoutStatus while rootView is null, and paints the initial
     * mic, share, whiteboard and speaker-mute states from the fields as they stand.
     */
    private void inflateViews() {
        rootView = inflate(getContext(), R.layout.conversation_toolbar_landscape, this);
        topLayout = (ViewGroup) findViewById(R.id.toolbar_top_layout);
        topLayoutGroup = (ViewGroup) findViewById(R.id.toolbar_top_layout_group);
        bottomLayout = findViewById(R.id.toolbar_bottom_layout);
        actionLayout = findViewById(R.id.toolbar_right_layout_action);
        ringLayout = findViewById(R.id.toolbar_right_layout_ring);

        ringAltView = findViewById(R.id.toolbar_right_layout_ring);

        clockTextPrimary = (TextView) findViewById(R.id.tv_time_clock);
        clockTextSecondary = (TextView) findViewById(R.id.tv_time_clock1);
        batteryHalfPrimary = (ImageView) findViewById(R.id.iv_battery_half);
        batteryHalfSecondary = (ImageView) findViewById(R.id.iv_battery_half1);
        batteryFullPrimary = (ImageView) findViewById(R.id.iv_battery_full);
        batteryFullSecondary = (ImageView) findViewById(R.id.iv_battery_full1);

        addOtherButton = findViewById(R.id.rl_addother_btn);
        recordingLayout = findViewById(R.id.rl_recording_btn);
        captureLayout = findViewById(R.id.rl_capture_btn);
        buzzerLayout = findViewById(R.id.rl_buzzer_btn);
        buzzerButton = (ImageView) findViewById(R.id.buzzer_btn);
        buzzerText = (TextView) findViewById(R.id.buzzer_tv);

        recordingButton = (ImageView) findViewById(R.id.recording_btn);
        topArea = (RelativeLayout) findViewById(R.id.top_area);
        switchCameraLayout = (RelativeLayout) findViewById(R.id.switch_camera_layout);
        audioOnlyView = findViewById(R.id.audio_only_btn_view);
        audioOnlyButton = (ImageView) findViewById(R.id.audio_only_btn);
        audioOnlyText = (TextView) findViewById(R.id.audio_only_btn_text);
        shareImageButton = (ImageButton) findViewById(R.id.share_image_btn);
        shareImageText = (TextView) findViewById(R.id.text_share_content_image);
        whiteboardButton = (ImageButton) findViewById(R.id.whiteboard_btn);
        whiteboardText = (TextView) findViewById(R.id.text_whiteboard);
        speakerIcon = (ImageView) findViewById(R.id.switch_speaker);
        speakerLayout = (RelativeLayout) findViewById(R.id.switch_speaker_layout);

        feccLeftButton = (ImageButton) findViewById(R.id.fecc_left);
        feccRightButton = (ImageButton) findViewById(R.id.fecc_right);
        feccUpButton = (ImageButton) findViewById(R.id.fecc_up);
        feccDownButton = (ImageButton) findViewById(R.id.fecc_down);
        feccControl = ((RelativeLayout) findViewById(R.id.fecc_control));
        feccControlBg = ((ImageView) findViewById(R.id.fecc_control_bg));
        feccPan = ((ImageView) findViewById(R.id.fecc_pan));

        micMuteView = (RelativeLayout) findViewById(R.id.mic_mute_view);
        muteButton = (ImageView) findViewById(R.id.mute_btn);

        handUpView = (RelativeLayout) findViewById(R.id.handup_view);
        handUpButton = (ImageView) findViewById(R.id.handup_btn);
        handUpText = (TextView) findViewById(R.id.handup_text);

        switchVerticalLayout = findViewById(R.id.rl_switch_to_vertical);
        muteLayout = findViewById(R.id.rl_switch_to_mute);
        muteIcon = (ImageView) findViewById(R.id.switch_to_mute);
        muteText = (TextView) findViewById(R.id.mute_textview);
        stopWatchView = findViewById(R.id.stop_to_watch);
        // Sends action 18, then hides the top area with GONE without waiting for the caller.
        findViewById(R.id.enable_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(18, null);
                topArea.setVisibility(GONE);
            }
        });
        // Disabled before reporting, so a second tap does not send action 3 again.
        final View endCallLayout = findViewById(R.id.endcall_btn_layout);
        endCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCallLayout.setEnabled(false);
                actionListener.onAction(3, null);
            }
        });
        // Paints the mic icon from the current field before the first tap.
        setMicMuted(micMuted.get());
        micMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.info("mMicMuteView.OnClick");
                // A short tap resets the long-press counter that reveals the extra buttons.
                clickCount = 0;
                actionListener.onAction(6, null);
            }
        });
        handUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means the hand shows as up: the tap then sends 33 and leaves the state
                // to the caller. Otherwise the state is set to up at once and 34 is sent.
                if (handUpButton.isSelected()) {
                    actionListener.onAction(33, null);
                } else {
                    setHandUpState(true);
                    actionListener.onAction(34, null);
                }
            }
        });
        setRingerEnabled(ringerEnabled.get());
        buzzerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the buzzer is pressed the tap sends action 17; otherwise it opens the ring
                // panel and sends action 204.
                if (buzzerPressed) {
                    RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                            "observing_shake_bell" : "talking_shake_bell"));
                    actionListener.onAction(17, null);
                } else {
                    RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                            "observing_reminder" : "talking_reminder"));
                    // showSecondToolbar first hides the primary bars if they are showing, then
                    // slides the ring panel in.
                    showSecondToolbar(true);
                    actionListener.onAction(204, null);

                    // The panel's slide-in already placed the handle from remoteVolume; this
                    // repeats the placement 50 ms later, so positions come from the view heights
                    // at that time.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRingVolume(remoteVolume, true);
                            updateBuzzerIcon(remoteVolume);
                        }
                    }, 50);
                }
            }
        });
        addOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.get().post(new StatIncrease("talking_invitation"));
                actionListener.onAction(19, null);
            }
        });
        recordingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recording changes only in setRecordingState, so after either branch below it
                // still holds the old value.
                if (recording) {
                    requestRecordingToggle();
                } else {
                    RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                            "observing_record" : "talking_record"));
                    sendRecordCommand();
                }

                // After a stop request the control stays disabled until setRecordingState enables
                // it again; a start request leaves it enabled.
                if (recording) {
                    recordingLayout.setEnabled(false);
                }
            }

            private void sendRecordCommand() {
                actionListener.onAction(4, null);
            }
        });
        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                        "observing_screen_capture" : "talking_screen_capture"));
                // The shutter sound plays locally right after action 7 is reported.
                actionListener.onAction(7, null);
                playShutterSound();
            }
        });
        switchCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The control disables itself until enableSwitchCamera or setSwitchCameraEnabled
                // is called, so repeated taps send action 8 only once.
                if (switchCameraLayout.isEnabled()) {
                    switchCameraLayout.setEnabled(false);
                    RxBus.get().post(new StatIncrease("talking_switch_camera"));
                    actionListener.onAction(8, null);
                }
            }
        });
        audioOnlyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The control disables itself on each toggle, and it takes
                // setAudioOnlyEnabled(true) to allow the next toggle.
                if (audioOnlyView.isEnabled()) {
                    audioOnlyView.setEnabled(false);
                    // Toggled locally before reporting, so isAudioOnly and the UI change at once.
                    audioOnly = !audioOnly;
                    if (audioOnly) {
                        if (!skipAudioOnlyEvent) {
                            RxBus.get().post(new StatEvent("talking_change_voice",
                                    new String[] { "audioOnly" }));
                        } else {
                            skipAudioOnlyEvent = false;
                        }
                        // Audio-only replaces the switch-camera control with the speaker control.
                        // Leaving audio-only does the reverse and forces speaker mode back on
                        // through resetSpeakerBtnState.
                        switchCameraLayout.setVisibility(GONE);
                        speakerLayout.setVisibility(VISIBLE);
                    } else {
                        RxBus.get().post(new StatEvent("talking_change_voice",
                                new String[] { "audioVideo" }));
                        resetSpeakerBtnState();
                        switchCameraLayout.setVisibility(VISIBLE);
                        speakerLayout.setVisibility(GONE);
                        if (videoGroupView != null) {
                            videoGroupView.setVoiceAnswer(false);
                        }
                    }
                    if (videoGroupView != null) {
                        videoGroupView.setIsSelfAudioOnlyClick(audioOnly);
                    }
                    updateAudioOnlyUi(audioOnly);
                    // Reports the new flag under key_call_audio_only_flag with action 25.
                    Bundle data = new Bundle();
                    data.putBoolean("key_call_audio_only_flag", audioOnly);
                    actionListener.onAction(25, data);

                }
            }
        });
        // Paints the share button from the stored flag. The click below only flips the flag and
        // reports, so text and icon change on a later setShareImageState call.
        setShareImageState(shareImageOn);
        shareImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning sharing on sends action 27 with the flag; turning it off sends action 30
                // with no data.
                shareImageOn = !shareImageOn;
                if (shareImageOn) {
                    Bundle shareImageBundle = new Bundle();
                    shareImageBundle.putBoolean("key_call_share_image_flag", shareImageOn);
                    actionListener.onAction(27, shareImageBundle);
                } else {
                    actionListener.onAction(30, null);
                }
            }
        });

        setWhiteboardState(whiteboardOn);
        whiteboardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping needs confirmation in a dialog that cannot be cancelled, and only its
                // positive button flips whiteboardOn and sends 32. Starting flips the flag at once
                // and sends 31 with it.
                if (whiteboardOn) {
                    new AlertDialogBuilder(getContext())
                            .builder()
                            .setTitle(getContext().getString(R.string.exit_white_board_title))
                            .setMessage(getContext().getString(R.string.exit_white_board_content))
                            .setPositiveButton(getContext().getString(R.string.sure), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    whiteboardOn = !whiteboardOn;
                                    actionListener.onAction(32, null);
                                }
                            }).setNegativeButton(getContext().getString(R.string.cancel), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).setCancelable(false).show();
                } else {
                    whiteboardOn = !whiteboardOn;
                    Bundle whiteboardBundle = new Bundle();
                    whiteboardBundle.putBoolean("key_call_whiteboard_flag", whiteboardOn);
                    actionListener.onAction(31, whiteboardBundle);
                }
            }
        });
        speakerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled until setSpeakerEnabled(true), so each toggle is reported once, under
                // key_call_speaker_mode_flag with action 26.
                if (speakerLayout.isEnabled()) {
                    speakerLayout.setEnabled(false);
                    speakerMode = !speakerMode;
                    updateSpeakerIcon(speakerMode);
                    Bundle speakerModeBundle = new Bundle();
                    speakerModeBundle.putBoolean("key_call_speaker_mode_flag", speakerMode);
                    actionListener.onAction(26, speakerModeBundle);
                }
            }
        });

        // The FECC buttons and the ring panel need the views found above; updateSpeakerMuteView
        // applies any setSpeakerMute call made before inflation.
        setupFeccButtons();
        setupRingVolume();
        updateSpeakerMuteView();

        switchVerticalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(10, null);
            }
        });
        muteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(36, null);
            }
        });
        // Sends the same action 3 as the end-call control.
        stopWatchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(3, null);
            }
        });

        (scrollTalkBar = (SliderRelativeLayout) findViewById(R.id.scroll_talk_bar))
                .setOnTriggerListener(new SliderRelativeLayout.OnTriggerListener() {
            // Sliding the bar to its end posts a StatIncrease and sends action 11.
            @Override
            public void onTrigger(SliderRelativeLayout v) {
                RxBus.get().post(new StatIncrease("private_slid_to_call_from_landscape_observing"));
                actionListener.onAction(11, null);
            }
        });

        // Three long presses with no short tap between them reveal the extra buttons, and the
        // counter then starts over.
        if (micMuteView != null) {
            micMuteView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickCount++;
                    if (clickCount >= 3) {
                        showDebugButtons();
                        clickCount = 0;
                    }
                    return true;
                }
            });
        }

        // These buttons are found after the long-press listener is attached, but before any press
        // can reach that listener.
        statsButton = (Button) findViewById(R.id.stats_btn);
        rosterButton = (Button) findViewById(R.id.roster_btn);
        saveDumpButton = (Button) findViewById(R.id.save_dump);

        // Shows the view passed to setStatisticsView, which must be set before this button is
        // tapped, and sends 101; closing that view sends 102.
        statsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsView.setVisibility(VISIBLE);
                actionListener.onAction(101, null);
            }
        });
        // Same pattern for the roster view: 103 when it opens, 104 when it closes.
        rosterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rosterView.setVisibility(VISIBLE);
                actionListener.onAction(103, null);
            }
        });
        saveDumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(105, null);
            }
        });
    }

    /**
     * Turns speaker mode off only when it is on, with the same disable, icon change and action-26
     * report as a user tap; when speaker mode is already off nothing happens.
     */
    public void disableSpeakerMode() {
        if (speakerMode) {
            speakerLayout.setEnabled(false);
            speakerMode = false;
            updateSpeakerIcon(speakerMode);
            Bundle speakerModeBundle = new Bundle();
            speakerModeBundle.putBoolean("key_call_speaker_mode_flag", speakerMode);
            actionListener.onAction(26, speakerModeBundle);
        }
    }

    /**
     * Looks up the ring panel's views and attaches the drag listener. A tap on the ring icon area
     * sends action 17, the same as a buzzer tap while the buzzer is pressed.
     */
    private void setupRingVolume() {
        controlParent = findViewById(R.id.control_parent);
        ringVolumeView = findViewById(R.id.ring_volume_view);
        ringVolumeBg = findViewById(R.id.ring_volume_bg);
        ringControlView = findViewById(R.id.ring_control_view);

        ringSoundIcon = (ImageView) findViewById(R.id.ring_sound_view);

        findViewById(R.id.lyt_ring).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                RxBus.get().post(new StatIncrease(CallActivity.LayoutStatus.OBSERVER.equals(layoutStatus) ?
                        "observing_shake_bell" : "talking_shake_bell"));
                actionListener.onAction(17, null);
            }
        });

        // Moves the ring panel to the top of its parent's drawing order, so it draws over
        // overlapping siblings.
        ringLayout.bringToFront();

        // The drag listener uses touchStartY as its reference for changes; it is reset here and on
        // each DOWN.
        touchStartY = 0;
        ringControlView.setOnTouchListener(ringTouchListener);
    }

    /**
     * Picks the ring icon by volume band and moves the level indicator; when updateImageView is
     * true it also places the drag handle.
     */
    private void updateRingVolume(float volume, boolean updateImageView) {
        // Bands: 0.01 or less counts as silent, below 0.3 is low, below 0.7 is mid, and the rest
        // is high. For example 0.5 gives mid and 0.7 gives high.
        if (volume <= 0.01) {
            ringSoundIcon.setImageResource(R.drawable.ic_toolbar_ring_sound_close);
        } else if (volume < 0.3) {
            ringSoundIcon.setImageResource(R.drawable.ic_toolbar_ring_sound_low);
        } else if (volume < 0.7) {
            ringSoundIcon.setImageResource(R.drawable.ic_toolbar_ring_sound_mid);
        } else {
            ringSoundIcon.setImageResource(R.drawable.ic_toolbar_ring_sound_high);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ringVolumeView.getLayoutParams();
        // The indicator is pushed down from the track top by the unfilled share of the track
        // height. Example: a 200 px track at volume 0.25 gives 150, so the indicator starts 150 px
        // below the track top.
        int height = (int) (ringVolumeBg.getHeight() * (1.0f - volume));
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) ringVolumeBg.getLayoutParams();
        lp.topMargin = bgParams.topMargin + height;
        logger.info("updateVolumeStatus: percent " + volume + ", topMargin " + lp.topMargin);
        ringVolumeView.setLayoutParams(lp);

        if (updateImageView) {
            // The handle margin uses the same share of the track height, but rounded to the
            // nearest pixel instead of truncated.
            lp = (RelativeLayout.LayoutParams) ringControlView.getLayoutParams();
            lp.topMargin = Math.round(ringVolumeBg.getHeight() * (1.0f - volume));

            ringControlView.setLayoutParams(lp);
        }
    }

    /**
     * Uses the same bands as the ring icon for the buzzer button, but only while the buzzer is not
     * pressed; while it is pressed, updateBuzzerUi sets that image.
     */
    private void updateBuzzerIcon(float volume) {
        if (!buzzerPressed) {
            if (volume <= 0.01) {
                buzzerButton.setImageResource(R.drawable.ic_toolbar_ring_sound_close);
            } else if (volume < 0.3) {
                buzzerButton.setImageResource(R.drawable.ic_toolbar_ring_sound_low);
            } else if (volume < 0.7) {
                buzzerButton.setImageResource(R.drawable.ic_toolbar_ring_sound_mid);
            } else {
                buzzerButton.setImageResource(R.drawable.ic_toolbar_ring_sound_high);
            }
        }
    }

    /**
     * Reverses the handle placement: the travel is the parent height minus the handle height, and
     * the volume is the share of it below the margin. Example: a 300 px parent and 50 px handle
     * give 250 px; margin 50 gives (250 − 50) / 250 = 0.8, margin 0 gives 1, margin 250 gives 0.
     */
    private float getRingVolume() {
        int totalHeight = controlParent.getHeight() - ringControlView.getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ringControlView.getLayoutParams();
        return (float)(totalHeight - lp.topMargin) / totalHeight;
    }

    /**
     * Target coordinate for the knob when pushed toward a button. Left and up use the button's own
     * x or y, and right and down use x minus width or y minus height. Any other view gives 0.
     */
    private float getFeccButtonPosition(ImageButton button) {
        float to = 0;

        if (button == feccRightButton) {
            to = feccRightButton.getX() - feccRightButton.getWidth();
        } else if (button == feccLeftButton) {
            to = feccLeftButton.getX();
        } else if (button == feccUpButton) {
            to = feccUpButton.getY();
        } else if (button == feccDownButton) {
            to = feccDownButton.getY() - feccDownButton.getHeight();
        }

        return to;
    }

    /**
     * Slides the knob to that target along the button's axis in 100 ms; it stays there until
     * resetFeccPanPosition.
     */
    private void animateFeccPanTo(ImageButton button) {
        float to = getFeccButtonPosition(button);

        ObjectAnimator animator = null;
        if (button == feccLeftButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "x", to);
        } else if (button == feccRightButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "x", to);
        } else if (button == feccUpButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "y", to);
        } else if (button == feccDownButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "y", to);
        }

        animator.setDuration(100);
        animator.start();
    }

    /**
     * Moves the knob from its layout position to the target and back within 200 ms; single taps
     * use it.
     */
    private void animateFeccPanBounce(ImageButton button) {
        float to = getFeccButtonPosition(button);

        ObjectAnimator animator = null;
        if (button == feccLeftButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "x", feccPan.getLeft(), to, feccPan.getLeft());
            animator.setDuration(200);
        } else if (button == feccRightButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "x", feccPan.getLeft(), to, feccPan.getLeft());
            animator.setDuration(200);
        } else if (button == feccUpButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "y", feccPan.getTop(), to, feccPan.getTop());
            animator.setDuration(200);
        } else if (button == feccDownButton) {
            animator = ObjectAnimator.ofFloat(feccPan, "y", feccPan.getTop(), to, feccPan.getTop());
            animator.setDuration(200);
        }

        animator.start();
    }

    /**
     * Animates the knob's x and y back to its layout left and top, both over 100 ms at the same
     * time.
     */
    private void resetFeccPanPosition() {
        float defaultX = feccPan.getLeft();
        float defaultY = feccPan.getTop();

        ObjectAnimator animator = ObjectAnimator.ofFloat(feccPan, "x", defaultX);
        animator.setDuration(100);
        animator.start();

        animator = ObjectAnimator.ofFloat(feccPan, "y", defaultY);
        animator.setDuration(100);
        animator.start();
    }

    private void setupFeccButtons() {
        // Each direction takes a long-press command, a tap command and the stop of its axis. For
        // example, left uses 12 while held, 15 on a tap and 14 on release.
        setupFeccButton(feccLeftButton,  12, 15, 14);
        setupFeccButton(feccRightButton, 13, 16, 14);
        setupFeccButton(feccUpButton,    20, 22, 24);
        setupFeccButton(feccDownButton,  21, 23, 24);
        setupFeccPanTouch(feccControl, feccPan);
    }

    /**
     * Binds one direction button: a long press sends longPressCommand and holds the knob at the
     * button, and a confirmed single tap sends tapCommand with a bounce.
     */
    private void setupFeccButton(final ImageButton button, final int longPressCommand, final int tapCommand,
            final int stopCommand) {
        final GestureDetector detector = new GestureDetector(button.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                dispatchFeccCommand(longPressCommand);
                animateFeccPanTo(button);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dispatchFeccCommand(tapCommand);
                animateFeccPanBounce(button);
                return true;
            }
        });

        // Always returns true so the button keeps receiving the rest of the gesture. A release
        // that the detector does not consume snaps the pan back and sends the stop.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!detector.onTouchEvent(event)) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            resetFeccPanPosition();
                            dispatchFeccCommand(stopCommand);
                            break;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Turns drags on the pad area into direction commands and knob movement. Any release, cancel
     * or pointer lift resets the knob and sends both stop codes, 14 and 24.
     */
    private void setupFeccPanTouch(final View touchView, final ImageView imageView) {
        touchView.setLongClickable(true);
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        resetFeccPanPosition();
                        dispatchFeccCommand(14);
                        dispatchFeccCommand(24);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Only the first pointer is tracked. cx, half the pad width, is used as
                        // the centre on both axes; icx is half the knob width, and maxDistance is
                        // how far the knob centre may move from the centre.
                        if (event.getPointerCount() >= 1) {
                            int cx = touchView.getWidth() / 2;
                            int icx = imageView.getWidth() / 2;
                            float x = event.getX(0);
                            float y = event.getY(0);
                            // The larger offset picks the axis and its sign picks the direction,
                            // limited to enabled axes; for example, a touch right of centre with
                            // dx 40 and dy 10 sends 13 when horizontal is on. Each MOVE sends
                            // again, so a held drag repeats the code.
                            float dx = Math.abs(x - cx);
                            float dy = Math.abs(y - cx);
                            // d is the touch's distance from the centre; (oX, oY) lies in the same
                            // direction, cut back to radius maxDistance.
                            double d = Math.sqrt((x - cx) * (x - cx) + (y - cx) * (y - cx));
                            int maxDistance = cx - icx - 1;
                            float oX = cx + maxDistance * (x - cx) / (float)d;
                            float oY = cx + maxDistance * (y - cx) / (float)d;

                            if (x > cx && dx > dy && feccHorizontal) {
                                dispatchFeccCommand(13);
                            } else if (x < cx && dx > dy && feccHorizontal) {
                                dispatchFeccCommand(12);
                            } else if (y > cx && dy > dx && feccVertical) {
                                dispatchFeccCommand(21);
                            } else if (y < cx && dy > dx && feccVertical) {
                                dispatchFeccCommand(20);
                            }

                            // Outside the radius the knob is pinned to the edge, and inside it
                            // follows the finger, only along enabled axes. Example: a 200 px pad
                            // and 60 px knob give cx 100, icx 30, maxDistance 69; a touch at (250,
                            // 100) has d 150, so oX is 169 and the knob's x is 139.
                            if (d > maxDistance) {
                                if (feccHorizontal) {
                                    imageView.setX(oX - icx);
                                }
                                if (feccVertical) {
                                    imageView.setY(oY - icx);
                                }
                            } else {
                                if (feccHorizontal) {
                                    imageView.setX(x - icx);
                                }
                                if (feccVertical) {
                                    imageView.setY(y - icx);
                                }
                            }
                            invalidate();
                        }
                        break;
                }
                // Always consumes the event, so later MOVE and UP events arrive here.
                return true;
            }
        });
    }

    // Switching between horizontal and vertical movement first stops the previous direction.
    private void dispatchFeccCommand(int command) {
        // Example: after 21, a call with 12 sends 24 first and then 12. Tap and stop codes never
        // add a stop here.
        if (command == 12 || command == 13) {
            if (lastFeccCommand == 20 || lastFeccCommand == 21) {
                actionListener.onAction(24, null);
            }
        } else if (command == 20 || command == 21) {
            if (lastFeccCommand == 12 || lastFeccCommand == 13) {
                actionListener.onAction(14, null);
            }
        }
        lastFeccCommand = command;

        actionListener.onAction(command, null);
    }

    /**
     * Sends action 5 and switches the icon to idle at once, before any setRecordingState confirms
     * it.
     */
    private void requestRecordingToggle() {
        actionListener.onAction(5, null);
        setIconResource(recordingButton, R.drawable.ic_toolbar_recording, false);
    }

    /**
     * Inflates the views on the first call. Setters that check for null do nothing before that,
     * and setters that use views directly need it to have run. The layout is applied again even
     * when the status is unchanged, so a setVerticalMode call takes effect on the next call here.
     */
    public void setLayoutStatus(CallActivity.LayoutStatus layoutStatus) {
        logger.info("setLayoutStatus: status " + layoutStatus + ", layoutStatus " + this.layoutStatus);
        if (rootView == null) {
            inflateViews();
        }

        if (this.layoutStatus == layoutStatus) {
            updateLayoutForStatus();
        } else {
            this.layoutStatus = layoutStatus;
            updateLayoutForStatus();
            invalidate();
        }
    }

    /**
     * Applies one of three layouts per status. The P2P and SVC helpers do nothing when passed
     * false, so setObserverLayout(false) undoes the observer parts, and whichever of those two
     * helpers runs shows the top group again.
     */
    private void updateLayoutForStatus() {
        switch (this.layoutStatus) {
            case OBSERVER:
                setObserverLayout(true);
                setP2pLayout(false);
                setSvcLayout(false);
                break;

            case P2P_NO_HARD:
                setObserverLayout(false);
                setP2pLayout(true);
                setSvcLayout(false);
                break;

            case SVC_OR_HARD:
                setObserverLayout(false);
                setP2pLayout(false);
                setSvcLayout(true);
                break;
        }
    }

    /**
     * Observer shows the bottom bar, removes the top group and disables add-other. In vertical
     * mode only the stop-watch control shows; otherwise the switch-to-vertical and mute controls
     * show instead.
     */
    private void setObserverLayout(boolean isObserver) {
        if (isObserver) {
            switchVerticalLayout.setVisibility(verticalMode ? GONE : VISIBLE);
            stopWatchView.setVisibility(verticalMode ? VISIBLE : GONE);
            bottomLayout.setVisibility(VISIBLE);
            muteLayout.setVisibility(verticalMode ? GONE : VISIBLE);
            topLayoutGroup.setVisibility(GONE);
            addOtherButton.setEnabled(false);

        } else {
            bottomLayout.setVisibility(GONE);
            switchVerticalLayout.setVisibility(GONE);
            stopWatchView.setVisibility(GONE);
            muteLayout.setVisibility(GONE);
        }
    }

    /**
     * P2P and SVC differ only in the buzzer: P2P disables it and SVC enables it.
     */
    private void setP2pLayout(boolean isP2p) {
        if (isP2p) {
            topLayoutGroup.setVisibility(VISIBLE);
            addOtherButton.setEnabled(true);
            buzzerLayout.setEnabled(false);
        }
    }

    private void setSvcLayout(boolean isSvc) {
        if (isSvc) {
            topLayoutGroup.setVisibility(VISIBLE);
            addOtherButton.setEnabled(true);
            buzzerLayout.setEnabled(true);
        }
    }

    /**
     * feccAllowed overrides the request: while it is false the pad stays invisible even when asked
     * to show. Hiding uses INVISIBLE, so the pad keeps its space.
     */
    public void setFeccVisible(boolean visible) {
        if (feccControl != null) {
            feccControl.setVisibility(visible ? VISIBLE : INVISIBLE);
            if (!feccAllowed) {
                feccControl.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Disabled controls are dimmed to 20% alpha; the setters below follow the same pattern.
     */
    public void setAudioOnlyEnabled(boolean enabled) {
        if (audioOnlyView != null) {
            if (enabled) {
                audioOnlyView.setAlpha(1.0f);
            } else {
                audioOnlyView.setAlpha(0.2f);
            }
            audioOnlyView.setEnabled(enabled);
        }
    }

    public void setShareImageEnabled(boolean enabled) {
        if (shareImageButton != null) {
            if (enabled) {
                shareImageButton.setAlpha(1.0f);
            } else {
                shareImageButton.setAlpha(0.2f);
            }
            shareImageButton.setEnabled(enabled);
        }
    }

    public void setWhiteboardEnabled(boolean enabled) {
        if (whiteboardButton != null) {
            if (enabled) {
                whiteboardButton.setAlpha(1.0f);
            } else {
                whiteboardButton.setAlpha(0.2f);
            }
            whiteboardButton.setEnabled(enabled);
        }
    }

    public void setSpeakerEnabled(boolean enabled) {
        if (speakerLayout != null) {
            if (enabled) {
                speakerLayout.setAlpha(1.0f);
            } else {
                speakerLayout.setAlpha(0.2f);
            }
            speakerLayout.setEnabled(enabled);
        }
    }

    /**
     * In vertical mode the recording control is disabled and dimmed, whatever is passed.
     */
    public void setRecordingEnabled(boolean enabled) {
        if (recordingLayout != null) {
            if (enabled && !verticalMode) {
                recordingLayout.setAlpha(1.0f);
            } else {
                recordingLayout.setAlpha(0.2f);
            }
            recordingLayout.setEnabled(enabled && !verticalMode);
        }
    }

    public void setCaptureEnabled(boolean enabled) {
        if (captureLayout != null) {
            if (enabled) {
                captureLayout.setAlpha(1.0f);
            } else {
                captureLayout.setAlpha(0.2f);
            }
            captureLayout.setEnabled(enabled);
        }
    }

    public void setAddOtherEnabled(boolean enabled) {
        if (addOtherButton != null) {
            if (enabled) {
                addOtherButton.setAlpha(1.0f);
            } else {
                addOtherButton.setAlpha(0.2f);
            }
            addOtherButton.setEnabled(enabled);
        }
    }

    public void setSwitchCameraEnabled(boolean enabled) {
        if (switchCameraLayout != null) {
            if (enabled) {
                switchCameraLayout.setAlpha(1.0f);
            } else {
                switchCameraLayout.setAlpha(0.2f);
            }
            switchCameraLayout.setEnabled(enabled);
        }
    }

    /**
     * In the secondary state, enabling sends action 204 again, and disabling returns to the
     * primary bars, which slides the ring panel out.
     */
    public void setBuzzerEnabled(boolean enabled) {
        logger.info("setBuzzerButtonEnable: status " + enabled);
        if (buzzerLayout != null) {
            if (enabled) {
                buzzerLayout.setAlpha(1.0f);
                if (toolbarState == TOOLBAR_STATE_SECONDARY) {
                    actionListener.onAction(204, null);
                }
            } else {
                buzzerLayout.setAlpha(0.2f);
                if (toolbarState == TOOLBAR_STATE_SECONDARY) {
                    animatePrimaryBars(true);
                }
            }
            buzzerLayout.setEnabled(enabled);
        }
    }

    /**
     * INVISIBLE keeps the area's space, whereas the enable-voice tap hides it with GONE.
     */
    public void setTopAreaVisible(boolean visible) {
        if (topArea != null) {
            topArea.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setExtraLayoutVisible(boolean visible) {
        if (extraLayout != null) {
            extraLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setScrollTalkVisible(boolean visible) {
        if (scrollTalkBar != null) {
            scrollTalkBar.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private boolean isFeccLite() {
        return ((!feccHorizontal && !feccVertical) && feccAllowed);
    }

    /**
     * Stores the axes first. If the pad is not allowed or has no axis, it is hidden and the method
     * returns. Otherwise the pad becomes visible only while the action bar shows and the call is
     * not audio-only. Left and right are never hidden here, and with vertical only they get
     * disabled drawables. Up and down become GONE when vertical is off.
     */
    public void setFeccDirections(boolean horizontal, boolean vertical) {
        this.feccHorizontal = horizontal;
        this.feccVertical = vertical;
        if (!feccAllowed) {
            feccControl.setVisibility(INVISIBLE);
            return;
        }
        if (!feccVertical && !feccHorizontal) {
            feccControl.setVisibility(View.INVISIBLE);
            return;
        }
        if (actionLayout.getVisibility() == View.VISIBLE && !audioOnly) {
            feccControl.setVisibility(View.VISIBLE);
        }

        boolean isLiteMode = isFeccLite();
        if (isLiteMode) {
            feccControl.setVisibility(View.INVISIBLE);
            return;
        }
        if (feccVertical && !feccHorizontal) {
            if (feccLeftButton != null) {
                feccLeftButton.setBackgroundResource(R.drawable.fecc_left_disabled);
            }
            if (feccRightButton != null) {
                feccRightButton.setBackgroundResource(R.drawable.fecc_right_disabled);
            }
        } else {
            if (feccLeftButton != null) {
                feccLeftButton.setBackgroundResource(R.drawable.fecc_left);
            }
            if (feccRightButton != null) {
                feccRightButton.setBackgroundResource(R.drawable.fecc_right);
            }
        }
        if (horizontal) {
            if (feccLeftButton != null) {
                feccLeftButton.setVisibility(View.VISIBLE);
            }
            if (feccRightButton != null) {
                feccRightButton.setVisibility(View.VISIBLE);
            }
        }
        if (vertical) {
            if (feccUpButton != null) {
                feccUpButton.setVisibility(VISIBLE);
            }
            if (feccDownButton != null) {
                feccDownButton.setVisibility(VISIBLE);
            }
        } else {
            if (feccUpButton != null) {
                feccUpButton.setVisibility(GONE);
            }
            if (feccDownButton != null) {
                feccDownButton.setVisibility(GONE);
            }
        }
        // Requests a new layout pass for the pad background after the buttons change visibility;
        // the logged size comes from the previous pass.
        feccControlBg.requestLayout();
        logger.info("bg2 width = "  + feccControlBg.getWidth() + " height = " + feccControlBg.getHeight() );
        logger.info("onFECC isLiteMode " + isLiteMode);
        if (isLiteMode) {
            if (feccLeftButton != null) {
                feccLeftButton.setVisibility(View.VISIBLE);
                feccLeftButton.setBackgroundResource(R.drawable.fecc_left_disabled);
            }

            if (feccRightButton != null) {
                feccRightButton.setVisibility(View.VISIBLE);
                feccRightButton.setBackgroundResource(R.drawable.fecc_right_disabled);
            }

            if (feccControl != null) {
                feccControl.setEnabled(false);
            }

            if (feccPan != null) {
                feccPan.setImageResource(R.drawable.toolbar_fecc_pan_disable);
            }
        } else {
            if (feccControl != null) {
                feccControl.setEnabled(true);
            }

            if (feccPan != null) {
                feccPan.setImageResource(R.drawable.toolbar_fecc_pan);
            }
        }
    }

    /**
     * Null is ignored. A non-null state re-enables the control once it is inflated, which undoes
     * the disable done by a stop request. Starting and acting both count as recording, idle does
     * not, and other values only re-enable.
     */
    public void setRecordingState(RecordingState recordState) {
        if (recordState != null) {
            L.i("NEMO_UI", "Toolbar setRecordingState recordingState " + recordState);
            if (recordingLayout != null) {
                recordingLayout.setEnabled(true);
                switch (recordState) {
                    case RECORDING_STATE_ACTING:
                    case RECORDING_STATE_STARTING:
                        setIconResource(recordingButton, R.drawable.ic_toolbar_recording_ing, true);
                        recording = true;
                        break;
                    case RECORDING_STATE_IDLE:
                        setIconResource(recordingButton, R.drawable.ic_toolbar_recording, false);
                        recording = false;
                        break;
                }
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    //测试模式
    private int clickCount;

    /**
     * Only the icon differs between the two states.
     */
    private void updateAudioOnlyUi(boolean isChecked) {
        logger.info("setAudioOnlyState: " + isChecked);
        if (isChecked) {
            setIconResource(audioOnlyButton, R.drawable.ic_toolbar_audio_only_pressed, isChecked);
            audioOnlyText.setText(R.string.button_audio_only_mute);
            audioOnlyText.setTextColor(getResources().getColor(R.color.valvirex_white));
        } else {
            setIconResource(audioOnlyButton, R.drawable.ic_toolbar_audio_only, isChecked);
            audioOnlyText.setText(R.string.button_audio_only_mute);
            audioOnlyText.setTextColor(getResources().getColor(R.color.valvirex_white));
        }
    }

    private void updateShareImageUi(boolean isChecked) {
        if (isChecked) {
            setIconResource(shareImageButton, R.drawable.ic_toolbar_audio_only_pressed, isChecked);
        } else {
            setIconResource(shareImageButton, R.drawable.ic_toolbar_audio_only, isChecked);
        }
    }

    /**
     * Public so the caller can redraw the speaker icon; it does not change speakerMode.
     */
    public void updateSpeakerIcon(boolean isChecked) {
        if (isChecked) {
            setIconResource(speakerIcon, R.drawable.ic_svc_toolbar_switch_speaker_pressed, isChecked);
        } else {
            setIconResource(speakerIcon, R.drawable.ic_svc_toolbar_switch_speaker, isChecked);
        }
    }

    public boolean isMicMuted() {
        return micMuted.get();
    }

    /**
     * Stores the state and swaps the mic icon without sending any action, which is how the caller
     * confirms a tap on the mic view.
     */
    public void setMicMuted(boolean micMuted) {
        this.micMuted.set(micMuted);
        if (micMuted) {
            setIconResource(muteButton, R.drawable.ic_toolbar_mic_muted, false);
        } else {
            setIconResource(muteButton, R.drawable.ic_toolbar_mic_mute, true);
        }
    }

    /**
     * GONE removes the view from the layout, unlike the INVISIBLE used by the area setters.
     */
    public void setHandUpVisible(boolean visible) {
        handUpView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMicMuteVisible(boolean visible) {
        micMuteView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Does nothing when the view is null, so it can run before inflation.
     */
    private void setIconResource(ImageView imageView, int resId, boolean checked) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public boolean isControlsLocked() {
        return controlsLocked.get();
    }

    public void setControlsLocked(boolean controlsLocked) {
        this.controlsLocked.set(controlsLocked);
    }

    public boolean isRingerEnabled() {
        return ringerEnabled.get();
    }

    public void setRingerEnabled(boolean ringerEnabled) {
        this.ringerEnabled.set(ringerEnabled);
    }

    /**
     * Takes the statistics panel, hides it and attaches its close handler, which hides it, resets
     * it and sends 102. It must be called before the stats button is used.
     */
    public void setStatisticsView(CallStatisticsView statisticsView) {
        this.statisticsView = statisticsView;
        this.statisticsView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbar.this.statisticsView.setVisibility(INVISIBLE);
                Toolbar.this.statisticsView.reset();
                actionListener.onAction(102, null);
            }
        });
        this.statisticsView.setVisibility(INVISIBLE);
    }

    public CallStatisticsView getStatisticsView() {
        return statisticsView;
    }

    /**
     * Same for the roster panel; its close handler hides it and sends 104.
     */
    public void setRosterView(CallRosterView rosterView) {
        this.rosterView = rosterView;
        this.rosterView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbar.this.rosterView.setVisibility(INVISIBLE);
                actionListener.onAction(104, null);
            }
        });
        this.rosterView.setVisibility(INVISIBLE);
    }

    public CallRosterView getRosterView() {
        return rosterView;
    }

    /**
     * Hides with the fade; from the secondary state this also slides the ring panel out.
     */
    public void hideToolbar() {
        setToolbarShown(false, true);
    }

    private void playShutterSound() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        final int originalVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Skipped when the notification stream is muted. The player is created once and reused
        // until the toolbar leaves the window, and create may return null, in which case nothing
        // plays.
        if (originalVolume == 0) {
            return;
        }

        if (shutterPlayer == null)
            shutterPlayer = MediaPlayer.create(getContext(), Uri.parse("/system/media/audio/ui/camera_click.ogg"));
        if (shutterPlayer != null) {
            shutterPlayer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The call screen is closing: the player is released, and a later capture creates it anew.
        if (shutterPlayer != null) {
            shutterPlayer.release();
            shutterPlayer = null;
        }
    }

    public boolean isVerticalMode() {
        return verticalMode;
    }

    /**
     * Only stored; the observer controls and the recording control use it on the next
     * setLayoutStatus or setRecordingEnabled call.
     */
    public void setVerticalMode(boolean verticalMode) {
        this.verticalMode = verticalMode;
    }

    /**
     * Ignored entirely, flag included, until inflation has found shareImageText; inflateViews then
     * paints the stored flag.
     */
    public void setShareImageState(boolean isShared){
        if(shareImageText != null){
            this.shareImageOn = isShared;
            if(shareImageOn){
                shareImageText.setText(R.string.button_stop_share_content_image);
                shareImageButton.setImageResource(R.drawable.ic_toolbar_share_image_pressed);
            }else{
                shareImageText.setText(R.string.button_share_image);
                shareImageButton.setImageResource(R.drawable.ic_toolbar_share_image);
            }
        }
    }

    /**
     * Ignored entirely, flag included, until inflation has found whiteboardText; inflateViews then
     * paints the stored flag.
     */
    public void setWhiteboardState(boolean on){
        if(whiteboardText != null){
            this.whiteboardOn = on;
            if(whiteboardOn){
                whiteboardText.setText(R.string.button_text_whiteboard_stop);
                whiteboardButton.setImageResource(R.drawable.ic_toolbar_whiteboard_pressed);
            }else{
                whiteboardText.setText(R.string.button_text_whiteboard_start);
                whiteboardButton.setImageResource(R.drawable.ic_toolbar_whiteboard);
            }
        }
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    /**
     * The hand-up click reads this selected state to pick action 33 or 34.
     */
    public void setHandUpState(boolean isUp){
        if(handUpButton != null){
            handUpButton.setSelected(isUp);
            if(isUp){
                handUpText.setText(R.string.button_text_handup);
            }else{
                handUpText.setText(R.string.button_text_handdown);
            }
        }
    }

    public boolean isSpeakerMode() {
        return speakerMode;
    }

    /**
     * Counterpart of disableSpeakerMode: it turns speaker mode on only when it is off, disables
     * the control until setSpeakerEnabled is called, and reports action 26.
     */
    public void resetSpeakerBtnState() {
        logger.info("resetSpeakerBtnState mSpeakerModeState: " + speakerMode);
        if (!speakerMode) {
            speakerLayout.setEnabled(false);
            speakerMode = !speakerMode;
            updateSpeakerIcon(speakerMode);
            Bundle speakerModeBundle = new Bundle();
            speakerModeBundle.putBoolean("key_call_speaker_mode_flag", speakerMode);
            actionListener.onAction(26, speakerModeBundle);
        }
    }

    /**
     * The clock is refreshed together with the battery, so it advances only as often as this
     * method is called.
     */
    public void onBatteryUpdate(float percentage) {
        updateClock();
        updateBatteryIcon(percentage);
    }

    private void updateClock() {
        String clockText = TIME_FORMAT.format(new Date(System.currentTimeMillis()));
        clockTextPrimary.setText(clockText);
        clockTextSecondary.setText(clockText);
    }

    /**
     * Negative input is clamped to 0. At 0.98 or above the full icons show; below that the half
     * icons show, each sized to the matching full icon's layout width times the percentage.
     * Example: a full width of 40 px at 0.5 gives 20 px, and at 0.25 gives 10.
     */
    private void updateBatteryIcon(float percent) {
        logger.info("updateBattery: percent" + percent);

        if (percent < 0) {
            percent = 0;
        }
        if (percent >= 0.98) {
            batteryHalfPrimary.setVisibility(View.GONE);
            batteryFullPrimary.setVisibility(View.VISIBLE);
            batteryHalfSecondary.setVisibility(View.GONE);
            batteryFullSecondary.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams fullParams = batteryFullPrimary.getLayoutParams();

            batteryHalfPrimary.setVisibility(View.VISIBLE);
            batteryFullPrimary.setVisibility(View.GONE);

            ViewGroup.LayoutParams halfParams = batteryHalfPrimary.getLayoutParams();
            halfParams.width = (int)(fullParams.width * percent);
            batteryHalfPrimary.setLayoutParams(halfParams);

            fullParams = batteryFullSecondary.getLayoutParams();

            batteryHalfSecondary.setVisibility(View.VISIBLE);
            batteryFullSecondary.setVisibility(View.GONE);

            halfParams = batteryHalfSecondary.getLayoutParams();
            halfParams.width = (int)(fullParams.width * percent);
            batteryHalfSecondary.setLayoutParams(halfParams);
        }
    }

    public boolean isToolbarShown() {
        return toolbarState != TOOLBAR_STATE_HIDDEN;
    }

    /**
     * Showing animates only from hidden; from primary or secondary it just sets visibility. Hiding
     * from secondary slides the ring panel out, then either returns to the primary bars (fade
     * false, no hide) or fades the toolbar and marks it hidden. From primary or hidden it fades
     * and marks it hidden.
     */
    public void setToolbarShown(boolean shown, boolean fade) {
        if (shown) {
            setVisibility(VISIBLE);
            switch (toolbarState) {
                case TOOLBAR_STATE_HIDDEN:
                    animatePrimaryBars(true);
                    break;
            }
        } else {
            switch (toolbarState) {
                case TOOLBAR_STATE_PRIMARY:
                    animatePrimaryBars(false);
                    break;

                case TOOLBAR_STATE_SECONDARY:
                    showSecondToolbar(false);
                    if (!fade) {
                        animatePrimaryBars(true);
                        return;
                    }
                    break;
            }
            fadeOutToolbar();
            toolbarState = TOOLBAR_STATE_HIDDEN;
        }
    }

    /**
     * Appearing brings in the top bar, the FECC pad unless the call is audio-only, the bottom bar
     * for observers and the right action bar, sliding the ring panel out first if it is up, and
     * ends in primary. Disappearing leaves toolbarState as it is, so callers set the next state.
     */
    private void animatePrimaryBars(boolean appear) {
        if (appear) {
            slideDownTopLayout();
            if (!audioOnly) {
                fadeInFeccLayout();
            }
            if (layoutStatus == CallActivity.LayoutStatus.OBSERVER) {
                fadeInBottomLayout();
            }

            if (toolbarState == TOOLBAR_STATE_SECONDARY) {
                showSecondToolbar(false);
            }
            slideInRightLayout();
        } else {
            slideUpTopLayout();
            fadeOutFeccLayout();
            if (layoutStatus == CallActivity.LayoutStatus.OBSERVER) {
                fadeOutBottomLayout();
            }
            slideOutRightLayout();
        }
        toolbarState = appear ? TOOLBAR_STATE_PRIMARY : toolbarState;
    }

    /**
     * From primary, the bars go out first and the ring panel starts 200 ms into their 300 ms exit.
     * Hiding only slides the panel out and, like animatePrimaryBars(false), leaves toolbarState to
     * the caller.
     */
    private void showSecondToolbar(boolean show) {
        logger.info("showSecondToolbar: visible " + show + ", mToolbar_state " + toolbarState);
        if (show) {
            if (toolbarState == TOOLBAR_STATE_PRIMARY) {
                animatePrimaryBars(false);
            }
            slideInRingLayout();
        } else {
            slideOutRingLayout();
        }
        toolbarState = show ? TOOLBAR_STATE_SECONDARY : toolbarState;
    }

    /**
     * Fades the whole toolbar over 500 ms. The end handler sets GONE only if the state is still
     * hidden, so a show during the fade keeps the toolbar visible.
     */
    private void fadeOutToolbar() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (toolbarState == TOOLBAR_STATE_HIDDEN) {
                    clearAnimation();
                    setVisibility(GONE);
                }
            }
        });
        startAnimation(animation);
    }

    /**
     * Starts the top bar one full bottom edge above its place (a bottom of 120 px starts it at
     * −120) and slides it down; it is made visible before the animation so the slide is drawn.
     */
    private void slideDownTopLayout() {
        if (topLayout != null) {
            int height = -topLayout.getBottom();
            TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topLayout.clearAnimation();
                    topLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topLayout.setVisibility(VISIBLE);
            topLayout.startAnimation(animation);
        }
    }

    /**
     * Reverse slide. The bar is VISIBLE while it animates and INVISIBLE only at the end, so it
     * keeps its layout space.
     */
    private void slideUpTopLayout() {
        if (topLayout != null) {
            int height = -topLayout.getBottom();
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topLayout.clearAnimation();
                    topLayout.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topLayout.setVisibility(VISIBLE);
            topLayout.startAnimation(animation);
        }
    }

    /**
     * Runs only while the bottom bar is enabled.
     */
    private void fadeInBottomLayout() {
        if (bottomLayout != null && bottomLayout.isEnabled()) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.clearAnimation();
                    bottomLayout.setVisibility(VISIBLE);
                }
            });
            bottomLayout.setVisibility(VISIBLE);
            bottomLayout.startAnimation(animation);
        }
    }

    /**
     * Skipped when the bar is already INVISIBLE, so repeated hides do not replay the fade.
     */
    private void fadeOutBottomLayout() {
        if (bottomLayout != null && bottomLayout.getVisibility() != INVISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.clearAnimation();
                    bottomLayout.setVisibility(INVISIBLE);
                }
            });
            bottomLayout.setVisibility(VISIBLE);
            bottomLayout.startAnimation(animation);
        }
    }

    /**
     * Repeats the allowed and axis checks of setFeccDirections, so showing the bars does not
     * reveal a pad that those rules hide.
     */
    private void fadeInFeccLayout() {
        if (feccControl != null) {
            if (!feccAllowed) {
                feccControl.setVisibility(INVISIBLE);
                return;
            }
            if (!feccVertical && !feccHorizontal) {
                feccControl.setVisibility(INVISIBLE);
                return;
            }
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    feccControl.clearAnimation();
                    feccControl.setVisibility(View.VISIBLE);
                }
            });
            // Clearing first ends any earlier animation, whose end handler may set visibility,
            // before VISIBLE is set and the fade starts.
            feccControl.clearAnimation();
            feccControl.setVisibility(View.VISIBLE);
            feccControl.startAnimation(animation);
        }
    }

    /**
     * When the pad is not allowed it is hidden at once without a fade; a pad that is already
     * invisible is left alone.
     */
    private void fadeOutFeccLayout() {
        if (!feccAllowed && feccControl != null) {
            feccControl.setVisibility(INVISIBLE);
            return;
        }
        if (feccControl != null && feccControl.getVisibility() != INVISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    feccControl.clearAnimation();
                    feccControl.setVisibility(INVISIBLE);
                }
            });
            feccControl.clearAnimation();
            feccControl.setVisibility(View.VISIBLE);
            feccControl.startAnimation(animation);
        }
    }

    /**
     * Slides the action bar in from its own width to the right; a 120 px wide bar starts 120 px
     * right of its place.
     */
    private void slideInRightLayout() {
        if (actionLayout != null) {
            final int width = actionLayout.getWidth();
            TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionLayout.clearAnimation();
                    actionLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            actionLayout.clearAnimation();
            actionLayout.setVisibility(VISIBLE);
            actionLayout.startAnimation(animation);
        }
    }

    private void slideOutRightLayout() {
        if (actionLayout != null) {
            int width = actionLayout.getWidth();
            TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionLayout.clearAnimation();
                    actionLayout.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            actionLayout.clearAnimation();
            actionLayout.setVisibility(VISIBLE);
            actionLayout.startAnimation(animation);
        }
    }

    /**
     * The 200 ms start offset holds the panel back while the primary bars play their 300 ms exit;
     * the handle and icons are placed from remoteVolume at once.
     */
    private void slideInRingLayout() {
        if (ringLayout != null) {
            int width = ringLayout.getWidth();
            TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setStartOffset(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ringLayout.clearAnimation();
                    ringLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ringLayout.clearAnimation();
            ringLayout.setVisibility(View.VISIBLE);
            ringLayout.startAnimation(animation);
            updateRingVolume(remoteVolume, true);
            updateBuzzerIcon(remoteVolume);
        }
    }

    private void slideOutRingLayout() {
        if (ringLayout != null) {
            int width = ringLayout.getWidth();
            TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
            animation.setDuration(TRANSITION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ringLayout.clearAnimation();
                    ringLayout.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ringLayout.clearAnimation();
            ringLayout.setVisibility(VISIBLE);
            ringLayout.startAnimation(animation);
        }
    }

    /**
     * Takes an untyped value that is cast to RemoteVolume; null is ignored, and only acknowledged
     * values are stored. The panel, buzzer icon and stat event update only while the ring panel is
     * up, and the event is posted only in observer and audio-video modes, with the volume as text
     * (0.5 becomes "0.5").
     */
    public void setRemoteVolume(Object remoteVolumeObj, CallMode callMode) {
        logger.info("setRemoteVolumeUi: " + remoteVolumeObj);
        if (remoteVolumeObj != null) {
            RemoteVolume remoteVolume = (RemoteVolume)remoteVolumeObj;
            if (remoteVolume.isAck()) {
                this.remoteVolume = remoteVolume.getVolume();
                if (toolbarState == TOOLBAR_STATE_SECONDARY) {
                    updateRingVolume(this.remoteVolume, true);
                    updateBuzzerIcon(this.remoteVolume);
                    if (callMode == CallMode.CallMode_Observer) {
                        RxBus.get().post(new StatEvent("adjust_far_remote_volume_observer",
                                new String[]{ "" + this.remoteVolume }));
                    }
                    if (callMode == CallMode.CallMode_AudioVideo) {
                        RxBus.get().post(new StatEvent("adjust_far_remote_volume_audiovideo",
                                new String[]{ "" + this.remoteVolume }));
                    }
                }
            }
        }
    }

    /**
     * Returns 0 before inflation, otherwise the width from the last measure pass.
     */
    public int getTopLayoutWidth() {
        return topLayout == null ? 0 : topLayout.getMeasuredWidth();
    }

    /**
     * Pressed shows the buzzer image and label; released shows the volume-band icon for
     * remoteVolume with the voice label.
     */
    public void setBuzzerPressed(boolean pressed) {
        this.buzzerPressed = pressed;
        updateBuzzerUi(pressed);
    }

    private void updateBuzzerUi(boolean pressed) {
        if (buzzerButton != null && buzzerText != null) {
            if (pressed) {
                buzzerButton.setImageResource(R.drawable.ic_toolbar_buzzer);
                buzzerText.setText(R.string.button_text_buzzer);
            } else {
                updateBuzzerIcon(remoteVolume);
                buzzerText.setText(R.string.button_text_buzzer_voice);
            }
        }
    }

    /**
     * Simulates a tap on the audio-only control, so the same enabled check, toggle and action 25
     * apply; the flag set first stops the stat event if this switches into audio-only.
     */
    public void clickAudioOnly() {
        logger.info("clickAudioOnlyButton: " + audioOnlyView);
        if (audioOnlyView != null) {
            skipAudioOnlyEvent = true;
            audioOnlyView.performClick();
        }
    }

    /**
     * Optional; audio-only toggles update it only once it has been set.
     */
    public void setVideoGroupView(VideoGroupView videoGroupView) {
        this.videoGroupView = videoGroupView;
    }
}
