/*
 * Shows why a phone search found no user here, choosing one of three texts from the intent's
 * extras. onCreate and onNewIntent both pass their intent to show, so a fresh search result
 * rewrites the text in place.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

/**
 * A searched number has no user here: not registered (with the contact's name when known), or
 * registered on another region's server ("in a different world"). Opened single-top, so a new
 * search result replaces the shown one.
 */
public class SearchNotFoundActivity extends BaseNavigationActivity {

    public static final String M_PHONE = "m_phone";
    public static final String M_NAME = "m_name";
    public static final String M_IN_DIFFENT_WORLD = "m_in_diffent_world";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_search_not_found);
        setNavigationBarType(3);
        setNavigationTitle(R.string.search_result_title);
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest search rather than
        // the first.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        String phone = intent.getStringExtra(M_PHONE);
        String name = intent.getStringExtra(M_NAME);
        String text;
        // The different-world flag takes precedence even when a name is present. Example: flag
        // false and name non-null gives the named not-registered text; flag false and no name
        // gives the plain one.
        if (intent.getBooleanExtra(M_IN_DIFFENT_WORLD, false)) {
            text = getString(R.string.search_in_different_world, phone);
        } else if (name != null) {
            text = getString(R.string.search_not_registered_named, name, phone);
        } else {
            text = getString(R.string.search_not_registered, phone);
        }
        ((TextView) findViewById(R.id.search_not_found_text)).setText(text);
    }
}
