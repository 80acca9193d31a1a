/*
 * Runs a first-login walkthrough in which an animated helper speaks a sequence of talk lines and
 * opens setup screens for name, picture, first nemo, nemo position, a video and friend
 * invitations. Once onViewAndServiceReady has run and the helper view has been laid out,
 * buildProcessList turns the login response and the service's device lists into an ordered list of
 * step codes. nextProcess then posts the code at processIndex to processHandler, which either
 * starts a talk or opens a screen. Talk steps advance on their own when the helper's pulse chain
 * in playHelperAnimation ends, while screen steps wait for a fragment listener callback or an
 * activity result to call nextProcess. Friend request events from RxBus and the add-nemo callback
 * edit the step list while it runs, and when the index passes the end the activity finishes with
 * RESULT_OK and a flag saying whether the closing call animation was reached.
 */
package com.valvirex.vulture.activity.guide;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.StatEvent;
import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.json.ConfigNemoPosition;
import com.valvirex.android.rest.model.json.LoginRespExtend;
import com.valvirex.android.utils.PreferenceStore;
import com.valvirex.android.utils.DensityUtils;
import com.valvirex.android.utils.FeatureUtils;
import com.valvirex.android.utils.DialogUtils;
import com.valvirex.common.JsonUtils;
import com.valvirex.shared.RxNullArgs;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.valvirex.vulture.activity.business.MyandExplorerActivity;
import com.valvirex.vulture.fragment.guide.GuideAddNemoFragment;
import com.valvirex.vulture.fragment.guide.GuideFriendInviteFragment;
import com.valvirex.vulture.fragment.guide.GuideInputNameFragment;
import com.valvirex.vulture.fragment.guide.GuideUploadUserPicFragment;
import com.valvirex.vulture.fragment.guide.GuideVideoFragment;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zaijia.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import aidl.NemoAidlService;

/**
 * Guide page activity.
 */
public class GuideActivity extends BaseServiceActivity implements GuideAddNemoFragment.AddNemoListener,
    GuideFriendInviteFragment.FriendInviteListener, GuideInputNameFragment.InputNameListener,
    GuideUploadUserPicFragment.UploadPicListener,GuideVideoFragment.VideoListener {

    /**
     * Message base.
     */
    public static final int MSG_BASE = 1000;

    /**
     * Extra key of the result Intent built in nextProcess; its boolean value is guideCompleted,
     * which is true only if STEP_GUIDE_CALL was handled before the list ran out.
     */
    public static final String RESULT_KEY = "result_key";
    /**
     * Defines the enter step of introduction.
     */
    private static final int STEP_SELF_INTRODUCTION = MSG_BASE + 1;
    /**
     * Step codes double as Message.what values for processHandler. They only need to be distinct
     * from each other, and their numeric order does not set the run order, which comes solely from
     * the processes list.
     */
    private static final int STEP_INPUT_NAME = MSG_BASE + 2;
    private static final int STEP_SHOW_INPUT_NAME = MSG_BASE + 3;
    private static final int STEP_NICE_TO_MEET_YOU = MSG_BASE + 4;
    private static final int STEP_UPLOAD_PICTURE = MSG_BASE + 5;
    private static final int STEP_KNOW_EACH_OTHER = MSG_BASE + 6;
    private static final int STEP_SHOW_UPLOAD_PICTURE = MSG_BASE + 7;
    /**
     * Never added by buildProcessList; onUploadPicDone inserts it at processIndex so it is spoken
     * right after a picture is uploaded.
     */
    private static final int STEP_REMEMBER_FACE = MSG_BASE + 8;
    private static final int STEP_FIRST_NEMO = MSG_BASE + 9;
    private static final int STEP_SHOW_ADD_NEMO = MSG_BASE + 10;
    private static final int STEP_HOME_POSITION = MSG_BASE + 11;
    private static final int STEP_SHOW_SELECT_POSITION = MSG_BASE + 12;
    private static final int STEP_ADD_NEMO_SUCCESS = MSG_BASE + 13;
    private static final int STEP_ADD_NEMO_FINISH = MSG_BASE + 14;
    private static final int STEP_GUIDE_CALL = MSG_BASE + 15;
    /**
     * STEP_FRIEND_REQUEST, STEP_SHOW_FRIEND_INVITE and STEP_PROMPT_AGREE are never built up front;
     * friendReq inserts them as a block in front of the add-nemo steps, and onFriendInviteDone may
     * then replace the whole list.
     */
    private static final int STEP_FRIEND_REQUEST = MSG_BASE + 16;
    private static final int STEP_SHOW_FRIEND_INVITE = MSG_BASE + 17;
    private static final int STEP_PROMPT_AGREE = MSG_BASE + 18;
    private static final int STEP_SHOW_VIDEO = MSG_BASE + 19;
    private static final int STEP_XIAODU_APP_OPEN = MSG_BASE + 20;
    private static final int STEP_XIAODU_LEARN = MSG_BASE + 21;

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger("GuideActivity");

    /**
     * nemoHelperLayout is the helper as a whole and is moved and scaled by the enter, collapse,
     * bounce and call animators, while nemoHelperBgLayout inside it is scaled separately by
     * playHelperAnimation for the talking pulse.
     */
    private RelativeLayout nemoHelperLayout;
    private RelativeLayout nemoHelperBgLayout;
    private ImageView nemoHelperBg;
    private TextView nameText;
    /**
     * helperTalkText and nameText fade in and out together in showTalkBubble; nameText is made
     * visible only for STEP_NICE_TO_MEET_YOU and is GONE for every other talk.
     */
    private TextView helperTalkText;
    private ImageView helperTalkIcon;

    /**
     * The fragments are declared in the layout and looked up in onCreate. Each starts INVISIBLE,
     * showFragment fades it in, and the matching listener callback hides it again before
     * advancing.
     */
    private GuideInputNameFragment mInputNameFragment;
    private GuideUploadUserPicFragment mUploadUserPicFragment;
    private GuideFriendInviteFragment mFriendInviteFragment;
    private GuideAddNemoFragment mAddNemoFragment;
    private GuideVideoFragment mVideoFragment;
    /**
     * Kept invisible except while revealHelper shows it and hideHelperMark shrinks it to nothing
     * and sets it GONE.
     */
    private View nemoHelperMark;

    /**
     * originalTop is the helper's laid-out top, read in initGuide after layout; minTop is 38 dp
     * and is the collapsed Y position; bottomInset is 105 dp and is used only for the guide call
     * target Y.
     */
    private float originalTop;
    private float minTop;
    private float bottomInset;

    /**
     * Built once in initAnimators with the position values current at that moment, so they must be
     * created after initGuide has read originalTop and minTop; later changes to those fields do
     * not reach them.
     */
    private AnimatorSet enterAnimation;
    private AnimatorSet collapseAnimation;
    private AnimatorSet guideCallAnimation;
    private ObjectAnimator bounceAnimator;
    /**
     * Endless rotation of nemoHelperBg, set up in onCreate before the guide is built and cancelled
     * in onDestroy.
     */
    private Animation rotateAnimation;

    /**
     * Service handed over in onViewAndServiceReady; hasNoNemos, needsPositionSelect and
     * showSelectPositionActivity all query it.
     */
    private NemoAidlService serviceProvider;

    /**
     * Null until onViewAndServiceReady reads it; if it is still null when buildProcessList runs,
     * the activity finishes.
     */
    private LoginResponse loginResponse;
    private LoginRespExtend loginRespExtend;

    /**
     * Taken from the profile, or set by onInputNameConfirmed when the user types one;
     * showTalkBubble shows it for STEP_NICE_TO_MEET_YOU.
     */
    private String userDisplayName;

    /**
     * Text of system talks.
     */
    private String talkText;

    /**
     * The current message code.
     */
    private int currentStep;

    /**
     * Data of the friend notification in progress, copied out by STEP_FRIEND_REQUEST and passed to
     * the invite fragment by showFriendInviteFragment; agreeMessage is filled only when the user
     * accepts.
     */
    private String requestContent;
    private String agreeMessage;
    private String requesterNemoName;
    private long requesterUserId;
    /**
     * Requester device ids already seen by friendReq. An id is recorded before the other checks,
     * so a repeat is dropped even if its first notification was never queued.
     */
    private List<Long> invitedDeviceIds = new ArrayList<>();
    /**
     * Queued notifications in arrival order; notificationIndex is the next one STEP_FRIEND_REQUEST
     * will show, so each queued notification is shown at most once.
     */
    private List<Notification> pendingNotifications = new ArrayList<>();
    private int notificationIndex = 0;
    private Notification currentNotification;

    /**
     * Made fully transparent in nextProcess right before the activity finishes with its fade
     * transition.
     */
    private RelativeLayout parentLayout;

    /**
     * Steps of the guide in order; processIndex points at the next step to run.
     */
    private List<Integer> processes = new ArrayList<Integer>();

    /**
     * Index of the next step to post, not of the one running: nextProcess increments it right
     * after posting, so code that inserts a step at processIndex makes that step run next.
     */
    private int processIndex = 0;

    /**
     * Whether the helper is expanded.
     */
    private boolean isHelperExpanded = true;

    /**
     * Is guide completed.
     */
    private boolean guideCompleted = false;

    /**
     * Multiplier for animation durations.
     */
    private int durationScale = 1;

    /**
     * Start time of the input name step, then its duration.
     */
    private long inputNameStartTime = 0;

    /**
     * Start time of the upload picture step, then its duration.
     */
    private long uploadPicStartTime = System.currentTimeMillis();

    /**
     * Start time of the add nemo step, then its duration.
     */
    private long addNemoStartTime = 0;

    /**
     * Start time of the locate nemo step, then its duration.
     */
    private long locateNemoStartTime = 0;

    /**
     * Registers for RxBus events, looks up views and fragments and hides every screen. The guide
     * itself is not built here; that waits for onViewAndServiceReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so friendReq only receives events between
        // the two.
        RxBus.get().register(this);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent));
        setContentView(R.layout.activity_guide);
        parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
        nemoHelperLayout = (RelativeLayout) findViewById(R.id.nemo_helper_layout);
        nemoHelperBgLayout = (RelativeLayout) findViewById(R.id.nemo_helper_bg_layout);
        nemoHelperBg = (ImageView) findViewById(R.id.nemo_helper_bg);
        nameText = (TextView) findViewById(R.id.tv_name);
        helperTalkText = (TextView) findViewById(R.id.tv_helper_talk);
        helperTalkIcon = (ImageView) findViewById(R.id.iv_helper_talk);

        mInputNameFragment =
            (GuideInputNameFragment) getFragmentManager().findFragmentById(R.id.guide_input_name_fragment);
        mUploadUserPicFragment =
            (GuideUploadUserPicFragment) getFragmentManager().findFragmentById(R.id.guide_upload_user_pic_fragment);
        mAddNemoFragment =
            (GuideAddNemoFragment) getFragmentManager().findFragmentById(R.id.guide_add_nemo_fragment);
        mFriendInviteFragment =
            (GuideFriendInviteFragment) getFragmentManager().findFragmentById(R.id.guide_friend_invite_fragment);
        mVideoFragment = (GuideVideoFragment) getFragmentManager().findFragmentById(R.id.guide_video_fragment);
        nemoHelperMark = findViewById(R.id.nemo_helper_mark);

        // Each screen stays hidden until its step calls showFragment.
        mInputNameFragment.getView().setVisibility(View.INVISIBLE);
        mUploadUserPicFragment.getView().setVisibility(View.INVISIBLE);
        mAddNemoFragment.getView().setVisibility(View.INVISIBLE);
        mFriendInviteFragment.getView().setVisibility(View.INVISIBLE);
        nemoHelperMark.setVisibility(View.INVISIBLE);
        mVideoFragment.getView().setVisibility(View.INVISIBLE);

        initRotateAnimation();
        // The menu button opens MyandExplorerActivity with key_from_guide set to true, without
        // finishing this activity.
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myCenterIntent = new Intent(GuideActivity.this, MyandExplorerActivity.class);
                myCenterIntent.putExtra("key_from_guide", true);
                startActivity(myCenterIntent);
            }
        });
        if(loginResponse != null){
            mVideoFragment.userId = loginResponse.getUserProfile().getId();
        }
    }

    /**
     * Stops the video fragment's animation whenever the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoFragment != null) {
            mVideoFragment.stopXiaoDuAnim();
        }
    }

    /**
     * Stores the service, reads and decodes the login response, then posts initGuide and
     * startProcess to the helper view's queue so they run after layout, when getTop gives the real
     * position.
     */
    @Override
    protected void onViewAndServiceReady(NemoAidlService service) {
        super.onViewAndServiceReady(service);
        serviceProvider = service;
        // Any failure is only printed; loginResponse can then stay null and buildProcessList ends
        // the activity.
        try {
            loginResponse = serviceProvider.getLoginResponse();
            loginResponse.decodeExtendContent();
            if (mVideoFragment != null) {
                mVideoFragment.userId = loginResponse.getUserProfile().getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nemoHelperLayout.post(new Runnable() {
            @Override
            public void run() {
                initGuide();
                startProcess();
            }
        });
    }

    /**
     * For request code 4 both camera and storage must be granted in this same result for the
     * picture picker to open. Each denial shows its own alert, and a permission absent from the
     * arrays leaves its flag false, so the picker does not open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4:
                boolean isCamera = false;
                boolean isStorage = false;
                for (int index = 0; index < grantResults.length; index++) {
                    if (TextUtils.equals(permissions[index], Manifest.permission.CAMERA)) {
                        if (grantResults[index] == PermissionChecker.PERMISSION_GRANTED) {
                            isCamera = true;
                        } else {
                            DialogUtils.showAlert(getFragmentManager(),
                                    getString(R.string.camera_permission), R.string.dialog_alert_Known);
                            isCamera = false;
                        }
                    } else if (TextUtils.equals(permissions[index], Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[index] == PermissionChecker.PERMISSION_GRANTED) {
                            isStorage = true;
                        } else {
                            DialogUtils.showAlert(getFragmentManager(),
                                    getString(R.string.storage_permission), R.string.dialog_alert_Known);
                            isStorage = false;
                        }
                    }
                }
                if (isCamera && isStorage) {
                    if (mUploadUserPicFragment != null) {
                        mUploadUserPicFragment.pickPicture();
                    }
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Stops the rotation and the bounce and drops the RxBus registration before the views go away.
     */
    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        // Cleared too, so a collapse that ends later does not start it again.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
        // Detaches the rotation from the background image view.
        nemoHelperBg.setAnimation(null);
        super.onDestroy();
    }

    /**
     * Initialize guide pages.
     */
    private void initGuide() {
        // Read here rather than in onCreate because this runs from a post after layout; before
        // layout getTop still returns 0.
        originalTop = nemoHelperLayout.getTop();
        minTop = DensityUtils.dpToPx(this, 38);
        bottomInset = DensityUtils.dpToPx(this, 105);

        // Must follow the three reads above, because the animators copy these values when they are
        // built.
        initAnimators();
        // May call finish, but startProcess still runs after it from the same posted runnable;
        // with an empty list it reaches the end at once and finishes with a false result.
        buildProcessList();
    }

    /**
     * Builds the page process list.
     */
    private void buildProcessList() {
        LOG.info("buildProcess resp : " + loginResponse);
        // The order comes from three checks made one after another: name, picture, then nemo
        // state. Example: a user with a name, no picture and no nemos gets NICE_TO_MEET_YOU,
        // SELF_INTRODUCTION, UPLOAD_PICTURE, KNOW_EACH_OTHER, SHOW_UPLOAD_PICTURE, FIRST_NEMO,
        // SHOW_ADD_NEMO, and the position and call steps are appended later by onAddNemoDone.
        if (loginResponse != null) {
            try {
                loginRespExtend = loginResponse.getExtendMap();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
            LOG.info("buildProcess extend : " + loginRespExtend);
            // A missing extend map also ends the guide, since the newuser flag read below comes
            // from it.
            if (loginRespExtend == null) {
                finish();
                return;
            }

            processes.clear();
            nemoHelperBgLayout.setAlpha(1.0f);

            userDisplayName = loginResponse.getUserProfile().getDisplayName();
            // Without a name the helper introduces itself and asks for one, and NICE_TO_MEET_YOU
            // is placed after the name screen so showTalkBubble has a name to show; with a name
            // the greeting comes first.
            if (isDisplayNameEmpty()) {
                processes.add(STEP_SELF_INTRODUCTION);
                processes.add(STEP_INPUT_NAME);
                processes.add(STEP_SHOW_INPUT_NAME);
                processes.add(STEP_NICE_TO_MEET_YOU);
            } else {
                processes.add(STEP_NICE_TO_MEET_YOU);
                processes.add(STEP_SELF_INTRODUCTION);
            }

            if (isProfilePictureEmpty()) {
                processes.add(STEP_UPLOAD_PICTURE);
                processes.add(STEP_KNOW_EACH_OTHER);
                processes.add(STEP_SHOW_UPLOAD_PICTURE);
            }

            // Three exclusive branches: no nemos leads to the add screen; nemos lacking a position
            // description lead to the position screen and the closing steps; otherwise only the
            // video part is added, if the feature is on and not yet seen by this user. If none
            // applies the list has no STEP_GUIDE_CALL, so the result flag stays false.
            if (hasNoNemos()) {
                processes.add(STEP_FIRST_NEMO);
                processes.add(STEP_SHOW_ADD_NEMO);
            } else if (needsPositionSelect()) {
                processes.add(STEP_HOME_POSITION);
                processes.add(STEP_SHOW_SELECT_POSITION);
                // newuser only chooses which closing line is spoken; both steps use the check mark
                // icon.
                if (loginRespExtend.newuser) {
                    processes.add(STEP_ADD_NEMO_SUCCESS);
                } else {
                    processes.add(STEP_ADD_NEMO_FINISH);
                }
                if (FeatureUtils.isXiaoduEnabled()) {
                    processes.add(STEP_XIAODU_LEARN);
                    processes.add(STEP_SHOW_VIDEO);
                    processes.add(STEP_XIAODU_APP_OPEN);
                }
                processes.add(STEP_GUIDE_CALL);
            } else {
                if(FeatureUtils.isXiaoduEnabled()) {
                    if (shouldGuideVideo()) {
                        processes.add(STEP_XIAODU_LEARN);
                        processes.add(STEP_SHOW_VIDEO);
                        processes.add(STEP_XIAODU_APP_OPEN);
                        processes.add(STEP_GUIDE_CALL);
                    }
                }
            }

            LOG.info("processes : " + processes.toString());
        } else {
            finish();
        }
    }

    /**
     * Reads a per-user preference keyed by the user id plus "-guidevideo", defaulting to true when
     * unset or when there is no login response. Example: user 42 reads the key "42-guidevideo".
     */
    private boolean shouldGuideVideo() {
        boolean isGuideVideo = true;
        if (loginResponse != null) {
            isGuideVideo = PreferenceStore.INSTANCE.getBooleanValue(loginResponse.getUserProfile().getId() + "-guidevideo", true);
            LOG.info("isGuideVideo 2  id = " +loginResponse.getUserProfile().getId()+ " " + isGuideVideo);
        }
        return isGuideVideo;
    }

    /**
     * Also refreshes userDisplayName from the profile as a side effect.
     */
    private boolean isDisplayNameEmpty() {
        userDisplayName = loginResponse.getUserProfile().getDisplayName();
        return TextUtils.isEmpty(userDisplayName);
    }

    private boolean isProfilePictureEmpty() {
        String url = loginResponse.getUserProfile().getProfilePicture();
        return TextUtils.isEmpty(url);
    }

    /**
     * A failed service call counts as having nemos, so the add-nemo steps are skipped and
     * friendReq drops its notification.
     */
    private boolean hasNoNemos() {
        boolean noNemos = false;
        try {
            noNemos = serviceProvider.getNemos().size() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noNemos;
    }

    /**
     * Has user devices that have no position description.
     */
    private boolean needsPositionSelect() {
        // Returns true if at least one device has a parseable position config whose desc is empty.
        // An empty device list gives false; any exception stops the scan, and devices found before
        // it still count; unlike showSelectPositionActivity, a device whose position JSON parses
        // to null is not counted here.
        boolean isGuideSelectPosition = false;
        List<UserDevice> oldUserDevices = new ArrayList<>();
        try {
            List<UserDevice> userDevices = serviceProvider.getUserDevices();
            if (userDevices.isEmpty()) {
                LOG.info("isGuideSelectPosition devices isEmpty");
                return isGuideSelectPosition;
            }
            for (UserDevice device : userDevices) {
                ConfigNemoPosition configNemoPosition = JsonUtils.fromJson(device.getConfig().getNemoPosition(), ConfigNemoPosition.class);
                if (configNemoPosition != null) {
                    if (TextUtils.isEmpty(configNemoPosition.desc)) {
                        oldUserDevices.add(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.info("isGuideSelectPosition oldUserDevices size : " + oldUserDevices.size());
        if (oldUserDevices.size() > 0) {
            isGuideSelectPosition = true;
        } else {
            isGuideSelectPosition = false;
        }
        return isGuideSelectPosition;
    }

    /**
     * Starts to show the guide processes.
     */
    private void startProcess() {
        LOG.info("startProcess");
        // Posts the guide-entered counter, then starts from the first step in the list.
        RxBus.get().post(new StatIncrease("login_guide_enter"));
        processIndex = 0;
        nextProcess();
    }

    /**
     * Goes to next process.
     */
    private void nextProcess() {
        LOG.info("nextProcess");
        // The single place that moves the flow forward: each talk reaches it through
        // playHelperAnimation's default case, and screen callbacks call it directly. Past the end
        // it finishes with the result; otherwise it posts the step's code, so the step runs on a
        // later main-loop turn after the caller returns.
        if (processIndex >= processes.size()) {
            parentLayout.setAlpha(0);
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY, guideCompleted);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            // processIndex is incremented after the post but before the message is handled, so
            // inside handleMessage it already points one past the running step.
            processHandler.sendEmptyMessage(processes.get(processIndex));
            processIndex++;
        }
    }

    /**
     * Process handler to handle each step.
     */
    @SuppressLint("HandlerLeak")
    private Handler processHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LOG.info("handleMessage msg what : " + msg.what);
            LOG.info("mProcessIndex : " + processIndex);
            // Recorded first because buildTalkSpan, getTalkIcon and showTalkBubble read
            // currentStep later, while the animations are running, to pick text style, icon and
            // name display.
            currentStep = msg.what;
            switch (msg.what) {
                // Talk steps only start an animation chain; that chain calls nextProcess when it
                // ends. Screen steps wait for their own callbacks.
                case STEP_SELF_INTRODUCTION:
                    showTalkResource(R.string.self_introduction);
                    break;
                case STEP_INPUT_NAME:
                    showTalkResource(R.string.guide_input_name);
                    break;
                case STEP_SHOW_INPUT_NAME:
                    showInputNameFragment();
                    break;
                case STEP_NICE_TO_MEET_YOU:
                    showTalkResource(R.string.nice_to_meet_you);
                    break;
                case STEP_UPLOAD_PICTURE:
                    showTalkResource(R.string.upload_your_picture);
                    break;
                case STEP_KNOW_EACH_OTHER:
                    showTalkResource(R.string.we_can_know_each_other);
                    break;
                case STEP_SHOW_UPLOAD_PICTURE:
                    showUploadPicFragment();
                    break;
                case STEP_REMEMBER_FACE:
                    showTalkResource(R.string.i_can_remember_your_face);
                    break;
                case STEP_FIRST_NEMO:
                    showTalkResource(R.string.now_add_your_first_nemo);
                    break;
                case STEP_SHOW_ADD_NEMO:
                    showAddNemoFragment();
                    break;
                case STEP_HOME_POSITION:
                    showTalkResource(R.string.position_in_the_home);
                    break;
                case STEP_SHOW_SELECT_POSITION:
                    showSelectPositionActivity();
                    break;
                case STEP_ADD_NEMO_SUCCESS:
                    showTalkResource(R.string.add_nemo_success);
                    break;
                case STEP_ADD_NEMO_FINISH:
                    showTalkResource(R.string.add_nemo_finish);
                    break;
                case STEP_GUIDE_CALL:
                    showGuideCall();
                    break;
                case STEP_FRIEND_REQUEST:
                    // No queued notification left: treated as a decline, which hides the invite
                    // screen, removes one PROMPT_AGREE and advances.
                    if (notificationIndex >= pendingNotifications.size()) {
                        onFriendInviteDone(false);
                    } else {
                        // Copies the requester data for showFriendInviteFragment and speaks the
                        // notification content as the talk; the index then moves on so the next
                        // STEP_FRIEND_REQUEST takes the next notification.
                        currentNotification = pendingNotifications.get(notificationIndex);
                        requestContent = currentNotification.getContent();
                        requesterNemoName = currentNotification.getRequesterNemoDisplayName();
                        requesterUserId = currentNotification.getRequesterUserId();
                        showHelperTalk(requestContent);
                        notificationIndex++;
                    }
                    break;
                case STEP_SHOW_FRIEND_INVITE:
                    showFriendInviteFragment();
                    break;
                case STEP_PROMPT_AGREE:
                    showHelperTalk(agreeMessage);
                    break;
                case STEP_SHOW_VIDEO:
                    showVideoFragment();
                    break;
                case STEP_XIAODU_APP_OPEN:
                    // The video screen is hidden here, when the talk after it begins, and not in
                    // onVideoFinished.
                    mVideoFragment.getView().setVisibility(View.INVISIBLE);
                    showHelperTalk(getString(R.string.xiaodu_app_open));
                    break;
                case STEP_XIAODU_LEARN:
                    showHelperTalk(getString(R.string.learn_something_about_xiaodu_at_home));
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here, so nothing more happens.
            return false;
        }
    });

    /**
     * Shows the helper text of specified string resource got from id.
     * 
     * @param resId
     *            string resource id.
     */
    private void showTalkResource(int resId) {
        showHelperTalk(getString(resId));
    }

    /**
     * Shows the helper talk text.
     * 
     * @param text
     *            text to show.
     */
    private void showHelperTalk(String text) {
        LOG.info("helperTalk");
        // Stored for buildTalkSpan, which reads it once the bubble is shown.
        talkText = text;
        // isHelperExpanded true means the helper is at full size; collapsing sets it false. When
        // collapsed, enterAnimation grows the helper back and its end starts
        // playHelperAnimation(0). Otherwise only the step at index 0 gets the longer -1 intro.
        if (!isHelperExpanded) {
            enterAnimation.start();
        } else {
            if (processes.indexOf(currentStep) == 0) {
                playHelperAnimation(-1);
            } else {
                playHelperAnimation(0);
            }
        }
        // Set only after the branch, so the check above sees the state from before this talk.
        isHelperExpanded = true;
    }

    /**
     * Builds the talk text span.
     * 
     * @return span to show.
     */
    private SpannableString buildTalkSpan() {
        SpannableString talkSpan = new SpannableString(talkText);
        // For SELF_INTRODUCTION the text is split at its first newline: the line before gets the
        // smaller style, the rest the bigger one, and the newline itself is unstyled. Example:
        // "Name\nHello" gives nameEnd 4, with spans [0,4) and [5,10). The string must contain a
        // newline, since setSpan throws for an end of -1.
        switch (currentStep) {
            case STEP_SELF_INTRODUCTION:
                int nameEnd = talkText.indexOf("\n");
                talkSpan.setSpan(new TextAppearanceSpan(this, R.style.smaller_txt_style), 0, nameEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                talkSpan.setSpan(new TextAppearanceSpan(this, R.style.bigger_txt_style), nameEnd + 1, talkText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                // Every other step gets the smaller style over the whole text.
                int endIndex = talkText.length();
                talkSpan.setSpan(new TextAppearanceSpan(this, R.style.smaller_txt_style), 0, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        return talkSpan;
    }

    /**
     * Gets the helper talk icon according to the current talk and animation direction.
     * 
     * @param isShow
     *            is the show state.
     * @return icon drawable.
     */
    private Drawable getTalkIcon(boolean isShow) {
        Drawable drawable = null;
        // Each listed step has a show and a dismiss animation drawable. Other steps give null,
        // which clears the icon view and makes playTalkIconAnimation do nothing.
        switch (currentStep) {
            case STEP_INPUT_NAME:
                drawable =
                    ContextCompat.getDrawable(
                        this,
                        isShow ? R.drawable.ask_mark_show_anim
                            : R.drawable.ask_mark_dimiss_anim);
                break;
            case STEP_KNOW_EACH_OTHER:
                drawable =
                    ContextCompat.getDrawable(
                        this,
                        isShow ? R.drawable.icon_profile_show_anim
                            : R.drawable.icon_profile_dimiss_anim);
                break;
            case STEP_ADD_NEMO_SUCCESS:
            case STEP_ADD_NEMO_FINISH:
            case STEP_REMEMBER_FACE:
                drawable =
                    ContextCompat.getDrawable(
                        this,
                        isShow ? R.drawable.check_mark_show_white_anim
                            : R.drawable.check_mark_dimiss_white_anim);
                break;
            case STEP_FIRST_NEMO:
                drawable =
                    ContextCompat.getDrawable(
                        this,
                        isShow ? R.drawable.add_nemo_show_white_anim
                            : R.drawable.add_nemo_dimiss_white_anim);
                break;
            case STEP_HOME_POSITION:
                drawable =
                    ContextCompat.getDrawable(
                        this,
                        isShow ? R.drawable.icon_position_show_white_anim
                            : R.drawable.icon_position_dimiss_white_anim);
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * Shows the input user name fragment.
     */
    private void showInputNameFragment() {
        LOG.info("showInputNameFragment");
        // The start time is kept so onInputNameConfirmed can turn it into the time spent on the
        // screen.
        inputNameStartTime = System.currentTimeMillis();
        RxBus.get().post(new StatIncrease("login_guide_enter_from_input_name"));
        showFragment(mInputNameFragment);
    }

    /**
     * Shows the upload user picture fragment.
     */
    private void showUploadPicFragment() {
        LOG.info("showUploadUserPicFragment");
        // Overwrites the construction-time value, so the duration measured in onUploadPicDone
        // starts when this screen appears.
        uploadPicStartTime = System.currentTimeMillis();
        RxBus.get().post(new StatIncrease("login_guide_enter_from_upload_avatar"));
        showFragment(mUploadUserPicFragment);
    }

    /**
     * Shows the select position activity.
     */
    private void showSelectPositionActivity() {
        LOG.info("showSelectPositionActivity");
        try {
            // Collects devices needing a position: no config, an empty position string, JSON that
            // parses to null, or a parsed position with an empty desc. This is a wider set than
            // needsPositionSelect counts, so the screen may receive more devices than that check
            // found.
            ArrayList<UserDevice> oldUserDevices = new ArrayList<UserDevice>();
            ArrayList<UserDevice> userDevices = new ArrayList<UserDevice>();
            userDevices.addAll(serviceProvider.getUserDevices());
            // With no devices, or none needing a position, the step is skipped by advancing at
            // once.
            if (userDevices.isEmpty()) {
                LOG.info("showSelectPositionActivity devices isEmpty");
                nextProcess();
            } else {
                for (UserDevice device : userDevices) {
                    Config config = device.getConfig();
                    if (config != null && !TextUtils.isEmpty(config.getNemoPosition())) {
                        ConfigNemoPosition configNemoPosition = JsonUtils.fromJson(config.getNemoPosition(), ConfigNemoPosition.class);
                        if (configNemoPosition == null) {
                            oldUserDevices.add(device);
                        } else {
                            if (TextUtils.isEmpty(configNemoPosition.desc)) {
                                oldUserDevices.add(device);
                            }
                        }
                    } else {
                        oldUserDevices.add(device);
                    }
                }
                if (oldUserDevices.isEmpty()) {
                    LOG.info("showSelectPositionActivity userDevices isEmpty");
                    nextProcess();
                } else {
                    // Collapses the helper as showFragment does, and clears the flag so the next
                    // talk replays enterAnimation.
                    if (isHelperExpanded) {
                        collapseAnimation.start();
                    }
                    isHelperExpanded = false;
                    locateNemoStartTime = System.currentTimeMillis();
                    RxBus.get().post(new StatIncrease("login_guide_enter_from_locate_nemo"));
                    Intent intent = new Intent(this, GuideSelectPositionActivity.class);
                    intent.putParcelableArrayListExtra("devices", oldUserDevices);
                    intent.putExtra("is_new_user",
                        loginRespExtend == null ? false : loginRespExtend.newuser);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Request code 100 is matched in onActivityResult, which records the time on
                    // the screen and advances.
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
            }
        } catch (Exception e) {
            // A failure here is only printed; no nextProcess is called from this path.
            e.printStackTrace();
        }
    }

    /**
     * Shows the add nemo fragment.
     */
    private void showAddNemoFragment() {
        LOG.info("showAddNemoFragment");
        // The start time becomes the elapsed time in onAddNemoDone.
        addNemoStartTime = System.currentTimeMillis();
        RxBus.get().post(new StatIncrease("login_guide_enter_from_add_nemo"));
        showFragment(mAddNemoFragment);
    }

    /**
     * Shows the friend invite fragment.
     */
    private void showFriendInviteFragment() {
        LOG.info("showFriendInviteFragment");
        // Hands over the data STEP_FRIEND_REQUEST copied just before, so this step must run after
        // that one.
        mFriendInviteFragment.setMessage(requestContent);
        mFriendInviteFragment.setRequesterUserId(requesterUserId);
        mFriendInviteFragment.setNotification(currentNotification);
        showFragment(mFriendInviteFragment);
    }

    private void showVideoFragment() {
        LOG.info("showVideoFragment");
        showFragment(mVideoFragment);
        // Posts a counter and a GUIDE_VIDEO_STATE event with true; onVideoFinished posts the same
        // event with false.
        RxBus.get().post(new StatIncrease("11858"));
        RxBus.get().post("GUIDE_VIDEO_STATE", true);
    }

    /**
     * Shows guide call helper.
     */
    private void showGuideCall() {
        LOG.info("showGuideCall");
        // Marks the guide as completed before animating; the animation's end calls nextProcess,
        // which normally finds no step left and finishes.
        guideCompleted = true;
        guideCallAnimation.start();
    }

    /**
     * Shows specified fragment.
     * 
     * @param fragment
     *            fragment to show.
     */
    private void showFragment(Fragment fragment) {
        // A missing fragment or fragment view ends the activity instead of showing anything.
        if (fragment == null) {
            LOG.info("fragment == null");
            finish();
        } else {
            // Collapses only when expanded so the collapse is not replayed; the flag is cleared
            // either way so the next talk replays enterAnimation.
            if (isHelperExpanded) {
                collapseAnimation.start();
            }
            isHelperExpanded = false;
            View view = fragment.getView();
            if (view == null) {
                finish();
            } else {
                view.setVisibility(View.VISIBLE);
                // The 300 ms fade-in is not scaled by durationScale.
                createFloatAnimator(view, "alpha", 0, 1, 300).start();
            }
        }
    }

    /**
     * Creates a float animator with specified parameters.
     * 
     * @param target
     *            target view to animate.
     * @param propertyName
     *            animate properties.
     * @param startValue
     *            start value.
     * @param endValue
     *            end value.
     * @param duration
     *            animate duration.
     * @return animator to start.
     */
    private Animator createFloatAnimator(View target, String propertyName, float startValue, float endValue, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, startValue, endValue);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Initialize animators.
     */
    private void initAnimators() {
        initEnterAnimation();
        initExitAnimation();
        initGuideCallAnimation();
        initBounceAnimation();
    }

    /**
     * Initialize rotate animation.
     */
    private void initRotateAnimation() {
        // Loaded from a resource, then forced to a linear, endlessly restarting rotation with a 5
        // s period; setAnimation attaches it to the background image.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(5000);
        nemoHelperBg.setAnimation(rotateAnimation);
    }

    /**
     * Initialize enter animation.
     */
    private void initEnterAnimation() {
        enterAnimation = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        // Grows the helper from 20% to full size while moving it from minTop back to originalTop,
        // over 300 ms times durationScale; it is the reverse of collapseAnimation.
        int duration = 300 * durationScale;
        // Scale 20% to normal size.
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleX", 0.2f, 1.0f, duration));
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleY", 0.2f, 1.0f, duration));
        // Animate to original top.
        animators.add(createFloatAnimator(nemoHelperLayout, "Y", minTop, originalTop, duration));
        enterAnimation.playTogether(animators);
        enterAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // The pivot at the top centre keeps the top edge in place while Y moves, and the
                // bounce is cancelled because it would otherwise keep driving Y.
                nemoHelperLayout.setPivotX(nemoHelperLayout.getWidth() / 2);
                nemoHelperLayout.setPivotY(0);
                if (bounceAnimator != null) {
                    bounceAnimator.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Starting the pulse chain at step 0 is how showHelperTalk continues when the
                // helper was collapsed.
                playHelperAnimation(0);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Initialize exit animation.
     */
    private void initExitAnimation() {
        collapseAnimation = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        // Shrinks to 20% and moves up to minTop over 500 ms times durationScale, with the same
        // top-centre pivot as enterAnimation.
        int duration = 500 * durationScale;
        // Scale to 20%.
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleX", 1.0f, 0.2f, duration));
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleY", 1.0f, 0.2f, duration));
        // Animate to minimize top.
        animators.add(createFloatAnimator(nemoHelperLayout, "Y", originalTop, minTop, duration));
        collapseAnimation.playTogether(animators);
        collapseAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                nemoHelperLayout.setPivotX(nemoHelperLayout.getWidth() / 2);
                nemoHelperLayout.setPivotY(0);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The collapsed helper then keeps bouncing until enterAnimation, revealHelper or
                // onDestroy cancels it.
                if (bounceAnimator != null) {
                    bounceAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Initialize guide call animation.
     */
    private void initGuideCallAnimation() {
        guideCallAnimation = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        // The start X and Y are read when initAnimators runs, right after layout, not when the
        // call step starts. Example at density 1 with an 800 px tall helper: Y goes to -(400 - 105
        // - 26) = -269.
        int duration = 500 * durationScale;
        // Scale to 4.5%.
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleX", 1.0f, 0.045f, duration));
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleY", 1.0f, 0.045f, duration));
        // Move towards the top left corner.
        animators.add(createFloatAnimator(
                nemoHelperLayout,
                "Y",
                nemoHelperLayout.getY(),
                -(nemoHelperLayout.getHeight() / 2 - bottomInset - DensityUtils.dpToPx(this, 26)),
                duration
        ));
        // Example with a 1000 px wide helper: X goes to -(500 - 0.17 * 1000 / 2) = -(500 - 85) =
        // -415; getWidth() / 2 is integer division.
        animators.add(createFloatAnimator(
                nemoHelperLayout,
                "X",
                nemoHelperLayout.getX(),
                -(nemoHelperLayout.getWidth() / 2 - 0.17f * nemoHelperLayout.getWidth() / 2),
                duration
        ));
        guideCallAnimation.playTogether(animators);
        guideCallAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                nemoHelperLayout.setPivotX(nemoHelperLayout.getWidth() / 2);
                // The pivot is at the centre for this shrink, unlike the top-centre pivot of enter
                // and collapse.
                nemoHelperLayout.setPivotY(nemoHelperLayout.getHeight() / 2);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Advancing after the shrink is what ends the guide when STEP_GUIDE_CALL is the
                // last step.
                nextProcess();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Initialize bounce animation.
     */
    private void initBounceAnimation() {
        // Uses minTop as computed in initGuide, so it must be built after that value is read.
        int duration = 500 * durationScale;
        // Y swings between minTop and minTop + 5 px, reversing forever after a 200 ms delay.
        // enterAnimation, revealHelper and onDestroy cancel it.
        bounceAnimator =
            (ObjectAnimator) createFloatAnimator(nemoHelperLayout, "Y", minTop, minTop + 5.0f, duration);
        bounceAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bounceAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        bounceAnimator.setStartDelay(200);
    }

    /**
     * Plays the helper image animation.
     * 
     * @param step
     *            to play.
     */
    private void playHelperAnimation(final int step) {
        // Pulse chain on nemoHelperBgLayout: -1 or 0 opens and shows the bubble, 1 shrinks to
        // 0.98, 2 grows back to 1.02, 3 shrinks to 0.9 and hides the bubble, and any other value
        // calls nextProcess instead of animating. Each set's end starts step + 1, or step 1 after
        // -1. Example at durationScale 1: step 0 runs 300 + 800 + 500 + 500 = 2100 ms before the
        // flow advances, and -1 takes 2500 ms.
        int duration = 500;
        float startX = 1.02f;
        float endX = 1.02f;
        float startY = 1.02f;
        float endY = 1.02f;
        switch (step) {
            case -1:
                duration = 700;
                startX = 0.7f;
                startY = 0.7f;
                // The bubble appears 300 ms into the 700 ms intro rather than at its start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTalkBubble(true);
                    }
                }, 300);
                break;
            case 0:
                showTalkBubble(true);
                duration = 300;
                startX = 0.9f;
                endX = 1.02f;
                startY = 0.9f;
                endY = 1.02f;
                break;
            case 1:
                duration = 800;
                startX = 1.02f;
                endX = 0.98f;
                startY = 1.02f;
                endY = 0.98f;
                break;
            case 2:
                duration = 500;
                startX = 0.98f;
                endX = 1.02f;
                startY = 0.98f;
                endY = 1.02f;
                break;
            case 3:
                duration = 500;
                startX = 1.02f;
                endX = 0.9f;
                startY = 1.02f;
                endY = 0.9f;
                // The bubble starts fading 100 ms into the final 500 ms shrink.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTalkBubble(false);
                    }
                }, 100);
                break;
            default:
                // Step 4, reached after step 3, ends the talk by advancing the flow; no animator
                // is built for it.
                nextProcess();
                return;
        }

        // Only the base durations are scaled; the 300 ms and 100 ms bubble delays are not.
        duration = durationScale * duration;
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        animators.add(createFloatAnimator(nemoHelperBgLayout, "scaleX", startX, endX, duration));
        animators.add(createFloatAnimator(nemoHelperBgLayout, "scaleY", startY, endY, duration));
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // The intro makes the background fully opaque and sets it to 0.7 before animating
                // from 0.7.
                if (step == -1) {
                    nemoHelperBgLayout.setAlpha(1);
                    nemoHelperBgLayout.setScaleX(0.7f);
                    nemoHelperBgLayout.setScaleY(0.7f);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (step == -1) {
                    playHelperAnimation(step + 2);
                } else {
                    playHelperAnimation(step + 1);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animatorSet.start();
    }

    /**
     * Shows or hides the talk bubble.
     * 
     * @param show
     *            should show.
     */
    private void showTalkBubble(final boolean show) {
        // Fades the text up to 0.8 alpha, not 1, and back to 0, over 400 ms times durationScale.
        // Text and name are set only when showing, so hiding fades out whatever was shown last.
        float startAlpha = show ? 0 : 0.8f;
        float endAlpha = show ? 0.8f : 0;
        int duration = 400 * durationScale;
        if (show) {
            if (currentStep == STEP_NICE_TO_MEET_YOU) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(userDisplayName);
                nameText.setTextColor(getResources().getColor(R.color.white_100));
                // After layout, a name that wraps to exactly two lines gets a newline inserted 2
                // characters before its middle. Example: a 20-character name gets the newline at
                // index 8.
                nameText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nameText.getLineCount() == 2) {
                            String text = nameText.getText().toString();
                            StringBuffer buffer = new StringBuffer(text);
                            buffer.insert(text.length() / 2 - 2, "\n");
                            nameText.setText(buffer.toString());
                        }
                    }
                });
            } else {
                nameText.setVisibility(View.GONE);
            }
            helperTalkText.setText(buildTalkSpan());
        }

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        // The icon drawable is picked by direction: the show variant plays after the fade-in ends,
        // the dismiss variant at the start of the fade-out.
        helperTalkIcon.setImageDrawable(getTalkIcon(show));
        helperTalkIcon.setVisibility(View.VISIBLE);
        animators.add(createFloatAnimator(helperTalkText, "alpha", startAlpha, endAlpha, duration));
        animators.add(createFloatAnimator(nameText, "alpha", startAlpha, endAlpha, duration));
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!show) {
                    playTalkIconAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    playTalkIconAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Plays the talk icon animation drawable set previously.
     */
    private void playTalkIconAnimation() {
        // Null when getTalkIcon had no icon for the step; nothing plays then.
        AnimationDrawable animationDrawable = (AnimationDrawable) helperTalkIcon.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * Reveals the collapsed helper image.
     */
    private void revealHelper() {
        // Jumps the helper to originalTop at 40% scale with a centre pivot, grows it to full size
        // and shows the mark; hideHelperMark then shrinks the mark and starts the talk chain.
        int duration = 400 * durationScale;
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleX", 0.4f, 1.0f, duration));
        animators.add(createFloatAnimator(nemoHelperLayout, "scaleY", 0.4f, 1.0f, duration));
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                if (bounceAnimator != null) {
                    bounceAnimator.cancel();
                }
                nemoHelperLayout.setPivotX(nemoHelperLayout.getWidth() / 2);
                nemoHelperLayout.setPivotY(nemoHelperLayout.getHeight() / 2);
                nemoHelperLayout.setY(originalTop);
                nemoHelperLayout.setScaleX(0.4f);
                nemoHelperLayout.setScaleY(0.4f);
                nemoHelperLayout.setVisibility(View.VISIBLE);
                nemoHelperMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                hideHelperMark();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animatorSet.start();
    }

    /**
     * Hides the nemo helper mark.
     */
    private void hideHelperMark() {
        int duration = 400 * durationScale;

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        animators.add(createFloatAnimator(nemoHelperMark, "scaleX", 1.0f, 0f, duration));
        animators.add(createFloatAnimator(nemoHelperMark, "scaleY", 1.0f, 0f, duration));
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Starting step 0 here opens the talk bubble once the mark is gone, and the chain
                // later advances the flow.
                nemoHelperMark.setVisibility(View.GONE);
                playHelperAnimation(0);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animatorSet.start();
    }

    @Override
    public void onInputNameConfirmed(String name) {
        // Kept for the NICE_TO_MEET_YOU step that follows in the list, which shows the name.
        userDisplayName = name;
        // The field switches from start time to elapsed milliseconds. Example: shown at time t and
        // confirmed 4500 ms later posts "4500".
        inputNameStartTime = System.currentTimeMillis() - inputNameStartTime;
        RxBus.get().post(new StatEvent("login_guide_input_name_duration", new String[]{inputNameStartTime + ""}));
        mInputNameFragment.getView().setVisibility(View.INVISIBLE);
        nextProcess();
    }

    @Override
    public void onUploadPicDone(boolean isFace, byte[] data) {
        LOG.info("onUploadPic isFace = " + isFace);
        uploadPicStartTime = System.currentTimeMillis() - uploadPicStartTime;
        RxBus.get().post(new StatEvent("login_guide_upload_avatar_duration", new String[]{uploadPicStartTime + ""}));
        RxBus.get().post(new StatEvent("login_guide_upload_avatar_face", new String[]{isFace ? "yes" : "no"}));
        // Inserted at processIndex, the slot of the next step, so REMEMBER_FACE is spoken right
        // after the upload whatever follows. The face flag itself only goes to the statistics
        // event above.
        processes.add(processIndex, STEP_REMEMBER_FACE);
        mUploadUserPicFragment.getView().setVisibility(View.INVISIBLE);
        nextProcess();
    }

    @Override
    public void onAddNemoDone(boolean isInGuide) {
        addNemoStartTime = System.currentTimeMillis() - addNemoStartTime;
        RxBus.get().post(new StatEvent("login_guide_add_nemo_duration", new String[]{addNemoStartTime + ""}));
        // Removes the add-nemo steps and shifts processIndex back if they lay before it. Example:
        // [NICE, INTRO, FIRST_NEMO, SHOW_ADD_NEMO] with SHOW_ADD_NEMO current has processIndex 4;
        // indexOf gives 3 > 2, so processIndex becomes 2, the list shrinks to [NICE, INTRO], and
        // index 2 is the first step appended below.
        if (processes.contains(STEP_FIRST_NEMO)) {
            if (processes.indexOf(currentStep) > processes.indexOf(STEP_FIRST_NEMO)) {
                processIndex -= 2;
            }
            processes.remove(Integer.valueOf(STEP_FIRST_NEMO));
            processes.remove(Integer.valueOf(STEP_SHOW_ADD_NEMO));
        }
        // isInGuide adds the position steps; the closing line, the video steps when enabled and
        // STEP_GUIDE_CALL are appended in every case.
        if (isInGuide) {
            processes.add(STEP_HOME_POSITION);
            processes.add(STEP_SHOW_SELECT_POSITION);
        }
        // A missing extend map counts as not a new user.
        if (loginRespExtend == null || loginRespExtend.newuser == false) {
            processes.add(STEP_ADD_NEMO_FINISH);
        } else {
            processes.add(STEP_ADD_NEMO_SUCCESS);
        }
        if (FeatureUtils.isXiaoduEnabled()) {
            processes.add(STEP_XIAODU_LEARN);
            processes.add(STEP_SHOW_VIDEO);
            processes.add(STEP_XIAODU_APP_OPEN);
        }
        processes.add(STEP_GUIDE_CALL);
        mAddNemoFragment.getView().setVisibility(View.INVISIBLE);
        // During a friend invite the flow is left alone because those steps advance on their own;
        // the steps appended here follow them in the list.
        if (currentStep != STEP_FRIEND_REQUEST && currentStep != STEP_SHOW_FRIEND_INVITE
                && currentStep != STEP_PROMPT_AGREE) {
            nextProcess();
        }
    }

    @Override
    public void onFriendInviteDone(boolean isAgree) {
        // Accepting discards every remaining step and restarts at index 0 with only [PROMPT_AGREE,
        // GUIDE_CALL], so the agree message is spoken next and then the call animation ends the
        // guide.
        if (isAgree) {
            agreeMessage = getString(R.string.prompt_you_agree_join_nemo, requesterNemoName);
            processes.clear();
            processes.add(STEP_PROMPT_AGREE);
            processes.add(STEP_GUIDE_CALL);
            processIndex = 0;
        } else {
            // On decline only the first PROMPT_AGREE in the list is removed; Integer.valueOf
            // selects remove(Object) rather than removal by index.
            processes.remove(Integer.valueOf(STEP_PROMPT_AGREE));
        }
        mFriendInviteFragment.getView().setVisibility(View.INVISIBLE);
        nextProcess();
    }

    @Override
    protected void onMessage(Message msg) {
        // Routes two message codes to the fragment that handles each; other codes are ignored.
        switch (msg.what) {
            case 4066:
                mFriendInviteFragment.onMessage(msg);
                break;
            case 4067:
                mInputNameFragment.onMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.info("onActivityResult requestCode : " + requestCode);
        // Any result from the position screen, including a cancel, records the time and advances
        // the flow.
        switch (requestCode) {
            case 100:
                locateNemoStartTime = System.currentTimeMillis() - locateNemoStartTime;
                RxBus.get().post(new StatEvent("login_guide_locate_nemo_duration", new String[]{locateNemoStartTime + ""}));
                nextProcess();
                break;
            default:
                break;
        }
    }

    @Subscribe(tags = @Tag("BS_FRIEND_REQ"), thread = EventThread.MAIN_THREAD)
    public void friendReq(final Notification notification) {
        LOG.info("frindeReq notification : " + notification);
        // Acted on only while the user has no nemos and SHOW_ADD_NEMO is still in the list;
        // otherwise the notification is logged and dropped.
        if (notification != null) {
            long deviceId = notification.getRequesterNemoDeviceId();
            if (invitedDeviceIds.contains(deviceId)) {
                LOG.info("nemo has invited");
                return;
            } else {
                invitedDeviceIds.add(deviceId);
            }
            if (hasNoNemos()) {
                int addNemoIndex = processes.indexOf(STEP_SHOW_ADD_NEMO);
                if (addNemoIndex == -1) {
                    LOG.info("add nemo index = -1");
                } else {
                    // Inserting three times at one index leaves FRIEND_REQUEST,
                    // SHOW_FRIEND_INVITE, PROMPT_AGREE in that order just before the step
                    // preceding SHOW_ADD_NEMO. Example: [NICE, INTRO, FIRST_NEMO, SHOW_ADD_NEMO]
                    // has addNemoIndex 3 and becomes [NICE, INTRO, FRIEND_REQUEST,
                    // SHOW_FRIEND_INVITE, PROMPT_AGREE, FIRST_NEMO, SHOW_ADD_NEMO].
                    pendingNotifications.add(notification);
                    processes.add(addNemoIndex - 1, STEP_PROMPT_AGREE);
                    processes.add(addNemoIndex - 1, STEP_SHOW_FRIEND_INVITE);
                    processes.add(addNemoIndex - 1, STEP_FRIEND_REQUEST);
                    // Only when the add-nemo talk or screen is current is the flow rewound, to the
                    // STEP_FRIEND_REQUEST just inserted. The notification shown is chosen by
                    // notificationIndex, not by list position. The running talk moves on by itself
                    // when it ends; the screen is left at once.
                    if (currentStep == STEP_FIRST_NEMO || currentStep == STEP_SHOW_ADD_NEMO) {
                        processIndex = addNemoIndex - 1;
                        if (currentStep == STEP_SHOW_ADD_NEMO) {
                            mAddNemoFragment.getView().setVisibility(View.INVISIBLE);
                            nextProcess();
                        }
                    }
                }
            } else {
                LOG.info("not need to guide add nemo");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Posts QUIT_APP with the shared null-args object before the default back handling runs.
        RxBus.get().post("QUIT_APP", RxNullArgs.Instance);
        super.onBackPressed();
    }

    @Override
    public void onVideoFinished() {
        // Advances first, so the STEP_XIAODU_APP_OPEN message is already posted when the video
        // state event goes out.
        nextProcess();
        RxBus.get().post("GUIDE_VIDEO_STATE", false);
    }
}
