/*
 * A ScrollView that passes its vertical scroll offset to an optional listener whenever the
 * framework calls computeScroll.
 */
package com.valvirex.vulture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private ScrollListener scrollListener;
    public interface ScrollListener{
        public void onScrollPositionChanged(int position);
    }
    public void setScrollListener(ScrollListener listener){
        scrollListener = listener;
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll is called during drawing, including while a fling animates. The listener
        // can therefore receive the same offset more than once.
        if(scrollListener!=null){
            scrollListener.onScrollPositionChanged(getScrollY());
        }
    }
}
