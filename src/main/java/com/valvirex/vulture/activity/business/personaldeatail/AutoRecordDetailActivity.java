/*
 * Shows a static detail screen for automatic recording by inflating its layout inside the base
 * navigation frame, using navigation bar type 3 and the auto-record title.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import android.os.Bundle;

import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

public class AutoRecordDetailActivity extends BaseNavigationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_auto_record_detail);
        setNavigationBarType(3);
        setNavigationTitle(R.string.view_auto_record);
    }
}
