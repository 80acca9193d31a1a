/*
 * Drives PermissionManagerActivity under Robolectric. Each test launches it through open with a
 * HAS_PRIVATE extra, clicks views, and then checks view visibility, the activity result, the
 * latest toast or the next started activity. The two toggle tests show the expected behaviour: a
 * click flips the flag and returns it, while a click made with no active network changes nothing
 * and sets no result. Member rows depend on shared preferences, so a test that writes them changes
 * what every later launch in that test shows.
 */
package com.valvirex.vulture.activity.business.personaldeatail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.valvirex.testing.AppHost;
import com.valvirex.vulture.business.utils.MemberUtil;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so every launch made through open happens against a started app
        // host.
        AppHost.start();
    }

    /**
     * The launch flag decides the starting state. open(false) shows call_check invisible and
     * open(true) shows it visible, which the tests rely on as their baseline.
     */
    private PermissionManagerActivity open(boolean hasPrivate) {
        Intent intent = new Intent(app, PermissionManagerActivity.class)
                .putExtra(PermissionManagerActivity.HAS_PRIVATE, hasPrivate);
        return AppHost.launch(PermissionManagerActivity.class, intent);
    }

    @Test
    public void toggleReturnsThePrivacyWithCode200() {
        PermissionManagerActivity activity = open(false);
        // This baseline is what lets the later VISIBLE assertion prove that the click flipped the
        // state.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.call_check).getVisibility());

        activity.findViewById(R.id.slip_button).performClick();

        // The click turns false into true and returns RESULT_CODE with HAS_PRIVATE set to true.
        // The result therefore carries the new value, not the launch value.
        assertEquals(PermissionManagerActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(PermissionManagerActivity.HAS_PRIVATE, false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_check).getVisibility());
    }

    @Test
    public void offlineToggleShowsTheNoNetworkToastAndSetsNoResult() {
        PermissionManagerActivity activity = open(true);
        // The network is removed only after launch, so the screen opens normally and only the
        // click sees the offline state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.findViewById(R.id.slip_button).performClick();

        // A null result intent means no result was set at all. call_check stays VISIBLE from
        // open(true), which shows the toggle left its state alone.
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_check).getVisibility());
        assertEquals(app.getString(R.string.no_network_toast),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void recordRowOnlyForMembers() {
        assertEquals(View.GONE, open(false).findViewById(R.id.record_check_layout).getVisibility());

        // commit writes synchronously, so the next launch already sees device 101 as current and
        // marked as a member.
        app.getSharedPreferences(MemberUtil.MEMBER_PREFS, Context.MODE_PRIVATE).edit()
                .putString("cur_device_id", "101").putBoolean("member_101", true).commit();
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.record_check_layout).getVisibility());
    }

    @Test
    public void detailRowsOpenTheirTitledPages() {
        PermissionManagerActivity activity = open(false);
        // getNextStartedActivity removes the intent it returns. The call at the record row
        // therefore gets the record page's intent rather than this one again.
        activity.findViewById(R.id.call_detail).performClick();
        Intent callDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoCallConnectDetailActivity.class.getName(), callDetail.getComponent().getClassName());
        // The captured intent is launched again to check that what the row passes is enough for
        // the page to show its own title.
        AutoCallConnectDetailActivity page = AppHost.launch(AutoCallConnectDetailActivity.class, callDetail);
        assertEquals(app.getString(R.string.call_auto_connect),
                ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());

        activity.findViewById(R.id.record_detail).performClick();
        Intent recordDetail = shadowOf(activity).getNextStartedActivity();
        AutoRecordDetailActivity record = AppHost.launch(AutoRecordDetailActivity.class, recordDetail);
        assertEquals(app.getString(R.string.view_auto_record),
                ((TextView) record.findViewById(R.id.navigation_title)).getText().toString());
        // The record page stays open after launch instead of closing straight away.
        assertFalse(record.isFinishing());
    }
}
