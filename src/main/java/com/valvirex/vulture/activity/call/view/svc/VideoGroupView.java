/*
 * Lays out the call video area: the local video view exists from construction, and conversation
 * cells are added and removed at runtime. With no cells the local video fills the area; with any
 * cell each cell fills it and the local video shrinks to a quarter size, anchored bottom-left. Two
 * flags, voice answer and self audio-only, together decide whether the local video is visible.
 */
package com.valvirex.vulture.activity.call.view.svc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.vulture.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.vulture.activity.call.widget.ConversationCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen's video area. It holds the local video cell and the conversation cells (the
 * whiteboard): a cell fills the area and the local video becomes a small picture in the corner. The local video is hidden while the call is audio only.
 */
public class VideoGroupView extends ViewGroup {

    private final VideoGLSurfaceView localVideo;
    /**
     * Only cells added through addCell; the size and position of the local video depend on whether
     * this list is empty.
     */
    private final List<ConversationCell> cells = new ArrayList<>();
    private boolean voiceAnswer;
    private boolean selfAudioOnly;

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localVideo = new VideoGLSurfaceView(context);
        addView(localVideo);
    }

    /** True while the call was answered with voice only. */
    public void setVoiceAnswer(boolean voiceAnswer) {
        this.voiceAnswer = voiceAnswer;
        updateLocalVideo();
    }

    /** True while the user has switched the call to audio only. */
    public void setIsSelfAudioOnlyClick(boolean audioOnly) {
        this.selfAudioOnly = audioOnly;
        updateLocalVideo();
    }

    private void updateLocalVideo() {
        // Either flag hides the local video; it shows again only when both are false.
        localVideo.setVisibility(voiceAnswer || selfAudioOnly ? GONE : VISIBLE);
    }

    public void addCell(final ConversationCell cell) {
        cells.add(cell);
        // Inserting at index 0 puts the cell before the local video in drawing order, so the small
        // local picture is drawn over it.
        addView(cell.getCellView(), 0);
        if (cell instanceof WhiteBoardCell) {
            final WhiteBoardCell board = (WhiteBoardCell) cell;
            board.updateToolbar(true);
            // Strokes on the board reach the cell in the cell's own coordinates.
            cell.getVideoView().setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A copy is shifted so the original event stays unchanged. It is recycled
                    // right after, so handleDrawTouch must not keep it.
                    MotionEvent inCell = MotionEvent.obtain(event);
                    inCell.offsetLocation(v.getLeft(), v.getTop());
                    board.handleDrawTouch(inCell);
                    inCell.recycle();
                    return true;
                }
            });
        }
    }

    /**
     * Acts only when the cell was present, so removing it twice is harmless. Rendering pauses and
     * resources are released before the view is detached.
     */
    public void removeCell(ConversationCell cell) {
        if (cells.remove(cell)) {
            cell.pauseRender();
            if (cell instanceof WhiteBoardCell) {
                ((WhiteBoardCell) cell).releaseTexture();
            }
            cell.releaseVideoView();
            removeView(cell.getCellView());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (ConversationCell cell : cells) {
            cell.getCellView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Example: a 1280x720 area with one cell gives a 320x180 local video, and with no cells
        // the full 1280x720.
        int scale = cells.isEmpty() ? 1 : 4;
        localVideo.measure(MeasureSpec.makeMeasureSpec(width / scale, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height / scale, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (ConversationCell cell : cells) {
            cell.getCellView().layout(0, 0, r - l, b - t);
        }
        int bottom = b - t;
        // Anchored to the bottom-left corner, in coordinates relative to this view.
        localVideo.layout(0, bottom - localVideo.getMeasuredHeight(), localVideo.getMeasuredWidth(), bottom);
    }
}
