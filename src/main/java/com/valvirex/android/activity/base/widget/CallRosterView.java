/*
 * Reuses the statistics panel's text view to list names, one name per line.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

/**
 * The call's roster panel: the names of the people in the call, and a close button.
 */
public class CallRosterView extends CallStatisticsView {

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoster(List<String> names) {
        // Joins the names with newlines, so ["A", "B"] shows two lines; an empty list clears the
        // text.
        setStatistics(TextUtils.join("\n", names));
    }
}
