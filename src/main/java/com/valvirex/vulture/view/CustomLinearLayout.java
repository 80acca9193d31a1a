/*
 * Stacks at most two children vertically in a column that is at least as tall as a visible height.
 * The second child sits at the bottom of that height when both children fit, and right after the
 * first child when they do not. The visible height comes from an outer LinearLayout, which stores
 * the size it is measured with. In the code-built form, that outer layout wraps a ScrollView,
 * which wraps this view, so taller content scrolls.
 */
package com.valvirex.vulture.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class CustomLinearLayout extends ViewGroup {
    private CustomOutSideLinearLayout outsideLayout;
    private ScrollView scrollView;
    private int bottomOffset = 0;

    /**
     * The outer layout takes exactly the size its parent offers and records that height as the
     * visible area. It measures its own children with AT_MOST limits of that size. Being an inner
     * class, each instance is tied to the enclosing layout that creates it.
     */
    public class CustomOutSideLinearLayout extends LinearLayout {
        private int contentHeight;

        public CustomOutSideLinearLayout(Context context) {
            super(context);
        }

        public CustomOutSideLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            contentHeight = height;
            setMeasuredDimension(width, height);
        }

        public int getContentHeight() {
            return contentHeight;
        }
    }

    /**
     * Builds the chain outer layout → ScrollView → this view. Since this view now has a parent,
     * the view to place on screen is the one from getOutsideLayout.
     */
    public CustomLinearLayout(Context context) {
        super(context);
        outsideLayout = new CustomOutSideLinearLayout(context);
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        outsideLayout.addView(scrollView);
        scrollView.addView(this);

    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from a layout, the view already has its own parent, so the wrapper is not
        // nested around it; it stays detached and reports no visible height.
        outsideLayout = new CustomOutSideLinearLayout(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //不做高度自适应
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        //测量高度，用每个孩子的高度相加
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            height += childView.getMeasuredHeight();
        }
        int outSideHeight = outsideLayout.getContentHeight();
        int childBottomHeight = 0;
        if(getChildCount()==2){
            childBottomHeight = getChildAt(1).getMeasuredHeight();
        }
        // The column is the sum of the children's heights, raised to the visible height when
        // shorter. Example: children of 300 and 100 in a visible 800 give 800, while 750 and 100
        // give 850, which then scrolls.
        int measureHeight = height < outSideHeight ? outsideLayout.getContentHeight() : height;
        setMeasuredDimension(width, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Only exactly two children are positioned. With any other count, no child is laid out.
        if (getChildCount() == 2) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {//API 24 及以上底部额外留出偏移
                // Once set, the offset stays for later layouts. It is applied in raw pixels.
                bottomOffset = 25;
            }
            View topChild = getChildAt(0);
            View bottomChild = getChildAt(1);
            int topChildHeight = topChild.getMeasuredHeight();
            int bottomChildHeight = bottomChild.getMeasuredHeight();
            int childWidth = r - l;
            int childHeight = b - t;
            topChild.layout(0, 0, childWidth, topChildHeight);
            // Example with visible height 800 and bottom child 100: a top child of 750 exceeds
            // 700, so the bottom child follows at 750–850. A top child of 500 puts it at 700 −
            // bottomOffset through 800 − bottomOffset.
            if (topChildHeight > outsideLayout.getContentHeight() - bottomChildHeight) {//两个孩子放不下时，底部孩子紧跟在第一个孩子之后
                bottomChild.layout(0, topChildHeight, childWidth, topChildHeight + bottomChildHeight);
            } else {
                bottomChild.layout(0, outsideLayout.getContentHeight() - bottomChildHeight - bottomOffset, childWidth, outsideLayout.getContentHeight() - bottomOffset);
            }
        }
    }


    public ScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(ScrollView scrollView) {
        // Only the stored reference changes. The hierarchy built in the first constructor keeps
        // its original ScrollView.
        this.scrollView = scrollView;
    }

    public CustomOutSideLinearLayout getOutsideLayout() {
        // Each call resets the outer layout's params to MATCH_PARENT in both directions,
        // overwriting any params set earlier.
        outsideLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        return outsideLayout;
    }


}
