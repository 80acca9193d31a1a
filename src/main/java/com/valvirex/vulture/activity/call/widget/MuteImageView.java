/*
 * An ImageView whose active or muted look is switched in one call, so selection and opacity never
 * drift apart.
 */
package com.valvirex.vulture.activity.call.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tool button that is either the active one or muted: a muted button is dimmed and unselected.
 */
public class MuteImageView extends ImageView {

    public MuteImageView(Context context) {
        super(context);
    }

    public MuteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Muted clears the selected state and sets opacity to 0.5; unmuted sets selected and full
     * opacity.
     */
    public void setMuted(boolean muted) {
        setSelected(!muted);
        setAlpha(muted ? 0.5f : 1.0f);
    }
}
