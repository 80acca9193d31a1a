/*
 * Draws itself from the checked field alone. setChecked stores the value and redraws. performClick
 * is reached through the clickable view's normal tap handling; it flips the value, then calls the
 * listener with the new state.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track with a knob on its left (off) or right (on) end. A tap flips it and
 * tells the listener; setChecked does not.
 */
public class SettingSlipButton extends View {

    public interface OnSlipChangeListener {
        void onChanged(boolean checked, View view);
    }

    private static final int COLOR_ON = 0xFF2DBE60;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnSlipChangeListener listener;

    public SettingSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without being clickable, the view would not turn taps into performClick.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnSlipChangeListener(OnSlipChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The super call keeps any click listener and the accessibility click event working.
        super.performClick();
        setChecked(!checked);
        if (listener != null) {
            listener.onChanged(checked, this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is a circle of the track's half height less 3 px, centred at one end. For a 100
        // by 40 view: radius 20, centre at x 20 (off) or 80 (on), knob radius 17.
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
