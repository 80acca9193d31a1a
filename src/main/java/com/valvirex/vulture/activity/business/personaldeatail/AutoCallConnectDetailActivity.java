/*
 * Shows a static detail screen for automatic call connection by inflating its layout inside the
 * base navigation frame, using navigation bar type 3 and the auto-connect title.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import android.os.Bundle;

import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

public class AutoCallConnectDetailActivity extends BaseNavigationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_call_connect_detail);
        setNavigationBarType(3);
        setNavigationTitle(R.string.call_auto_connect);
    }
}
