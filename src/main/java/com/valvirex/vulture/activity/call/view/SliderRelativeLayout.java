/*
 * Implements a slide-to-trigger bar in which the first child is the handle and its translation
 * follows the finger. Releasing only at the far end calls the listener.
 */
package com.valvirex.vulture.activity.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A "slide to ..." bar: the first child is the handle, dragged along the bar; letting go at the
 * far end fires the trigger, and the handle springs back.
 */
public class SliderRelativeLayout extends RelativeLayout {

    /** Told when the handle reaches the end. */
    public interface OnTriggerListener {
        void onTrigger(SliderRelativeLayout v);
    }

    private OnTriggerListener triggerListener;
    private float downX;

    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.triggerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no child the layout ignores touches, returning false so the events pass on.
        View handle = getChildAt(0);
        if (handle == null) {
            return false;
        }
        // Travel limit until the handle's right edge meets the right padding. Example: width 600,
        // padding 20 and handle right 120 give 460.
        float end = getWidth() - getPaddingRight() - handle.getRight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag is measured from the touch-down point, so the handle moves by the
                // finger's offset wherever the press began.
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                handle.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
                // The move clamp caps translation at end, so only a drag pushed all the way
                // counts. The handle is reset before the listener is called.
                boolean reached = handle.getTranslationX() >= end;
                handle.setTranslationX(0);
                if (reached && triggerListener != null) {
                    triggerListener.onTrigger(this);
                }
                return true;
            // A cancelled gesture springs back without triggering.
            case MotionEvent.ACTION_CANCEL:
                handle.setTranslationX(0);
                return true;
            default:
                return true;
        }
    }
}
