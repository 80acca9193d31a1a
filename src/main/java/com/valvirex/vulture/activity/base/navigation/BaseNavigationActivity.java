/*
 * Wraps every subclass layout inside a shared layout with a navigation bar. setBaseContentView
 * must run first, because setNavigationBarType, setNavigationTitle and setBackTitle use the views
 * it looks up and would throw before it. Because it goes through setContentView, it also marks the
 * view as set for BaseServiceActivity's ready hook.
 */
package com.valvirex.vulture.activity.base.navigation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvirex.vulture.activity.BaseServiceActivity;
import com.zaijia.master.R;

/**
 * A service screen under the app's own navigation bar: a back button with its title, and the
 * screen's title.
 */
public class BaseNavigationActivity extends BaseServiceActivity {

    /** Bar types are flags: the back button, and the title. */
    private static final int NAVIGATION_BACK = 1;
    private static final int NAVIGATION_TITLE = 2;

    private View navigationBar;
    private TextView backView;
    private TextView titleView;
    private boolean homeEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so the request comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public void setBaseContentView(int layoutResId) {
        setContentView(R.layout.activity_base_navigation);
        navigationBar = findViewById(R.id.navigation_bar);
        backView = (TextView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.navigation_content), true);
        // homeEnabled carries over a call to enableHomeButton made before these views existed.
        backView.setEnabled(homeEnabled);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void enableHomeButton(boolean enable) {
        homeEnabled = enable;
        if (backView != null) {
            backView.setEnabled(enable);
        }
    }

    public void setNavigationBarType(int type) {
        // Type 3 shows both the back button and the title, 2 shows the title only, and 0 hides the
        // whole bar.
        navigationBar.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        backView.setVisibility((type & NAVIGATION_BACK) != 0 ? View.VISIBLE : View.GONE);
        titleView.setVisibility((type & NAVIGATION_TITLE) != 0 ? View.VISIBLE : View.GONE);
    }

    public void setNavigationTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setBackTitle(int titleResId) {
        // The back button's text is the navigation_back_arrow string formatted with the given
        // title.
        backView.setText(getString(R.string.navigation_back_arrow, getString(titleResId)));
    }
}
