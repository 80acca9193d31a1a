/*
 * Builds its children in code rather than from a layout: white text above a close button, stacked
 * vertically on a translucent black background. Callers push the whole text at once with
 * setStatistics and attach the close action with setOnCloseListener.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaijia.master.R;

/**
 * The call's statistics panel: the figures the call engine reports, and a close button.
 */
public class CallStatisticsView extends LinearLayout {

    private final TextView text;
    private final Button closeButton;

    public CallStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The colour is ARGB: alpha 0xCC, about 80% opaque, over black.
        setBackgroundColor(0xCC000000);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text);
        closeButton = new Button(context);
        closeButton.setText(R.string.call_panel_close);
        addView(closeButton);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setStatistics(String statistics) {
        text.setText(statistics);
    }

    public void reset() {
        // Clears only the text; the close listener stays attached.
        text.setText("");
    }
}
