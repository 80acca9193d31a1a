/*
 * Contract the video group uses to size, render, release and highlight each call cell, whether a
 * participant video or the whiteboard.
 */
package com.valvirex.vulture.activity.call.widget;

import android.view.View;

import com.valvirex.shared.SDKLayoutInfo;

/**
 * One cell of the call screen's video group: a participant's video or the whiteboard.
 */
public interface ConversationCell {

    boolean isVideoCell();

    View getCellView();

    View getVideoView();

    int getParticipantId();

    void setLayoutInfo(SDKLayoutInfo layoutInfo);

    SDKLayoutInfo getLayoutInfo();

    void pauseRender();

    void resumeRender();

    void releaseVideoView();

    void setRectVisible(boolean isSelected);
}
