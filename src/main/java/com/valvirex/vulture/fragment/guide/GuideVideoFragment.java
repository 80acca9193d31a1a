/*
 * Plays the guide's intro as a frame animation on the iv_xiaodu image and ends the step exactly
 * once. A true bus event starts the animation and an end timer on the main looper. Either the
 * timer or the skip button then calls finishVideo, which stops the animation, stores false under
 * the user's "-guidevideo" key and tells the hosting activity. The playing flag is the shared
 * state that lets start and finish each happen only once per run.
 */
package com.valvirex.vulture.fragment.guide;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.valvirex.android.utils.PreferenceStore;
import com.zaijia.master.R;

/**
 * Guide step: the assistant introduces itself in a video, which plays when the guide shows it
 * (bus tag "GUIDE_VIDEO_STATE") and ends the step when it ends or is skipped. Once seen, it is not
 * offered to the user again. The video itself is missing media: a placeholder stands in for it and
 * plays for VIDEO_LENGTH_MS.
 */
public class GuideVideoFragment extends Fragment {

    /**
     * The hosting activity must implement this, because finishVideo casts getActivity() to it.
     */
    public interface VideoListener {
        void onVideoFinished();
    }

    private static final long VIDEO_LENGTH_MS = 8000;

    /** The signed-in user, whose "<userId>-guidevideo" setting records that the video was seen. */
    public long userId;

    /**
     * A main-looper handler, so the timed end runs on the same thread as the click and the
     * MAIN_THREAD bus event, and playing needs no locking.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            finishVideo();
        }
    };
    private ImageView xiaoduView;
    /**
     * True from a start until finishVideo; it blocks a second start and a second finish.
     */
    private boolean playing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_video, container, false);
        xiaoduView = (ImageView) view.findViewById(R.id.iv_xiaodu);
        view.findViewById(R.id.btn_skip_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVideo();
            }
        });
        return view;
    }

    @Subscribe(tags = @Tag("GUIDE_VIDEO_STATE"), thread = EventThread.MAIN_THREAD)
    public void onVideoState(Boolean showing) {
        // A repeated true while playing and any false are ignored; false does not stop playback.
        if (showing && !playing) {
            playing = true;
            ((AnimationDrawable) xiaoduView.getDrawable()).start();
            mainHandler.postDelayed(videoEnd, VIDEO_LENGTH_MS);
        }
    }

    public void stopXiaoDuAnim() {
        if (xiaoduView != null) {
            ((AnimationDrawable) xiaoduView.getDrawable()).stop();
        }
    }

    private void finishVideo() {
        if (!playing) {
            return;
        }
        playing = false;
        // Without this, a skip followed by a new start would leave the old timer pending, and it
        // would end the new run early.
        mainHandler.removeCallbacks(videoEnd);
        stopXiaoDuAnim();
        PreferenceStore.INSTANCE.setBooleanValue(userId + "-guidevideo", false);
        ((VideoListener) getActivity()).onVideoFinished();
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        // Drops a pending end so that finishVideo never runs after destroy.
        mainHandler.removeCallbacks(videoEnd);
        super.onDestroy();
    }
}
