/*
 * Checks AlertUtil's toasts through Robolectric's ShadowToast. Error codes are turned into reason
 * texts, and some of these include the account name and balance from the account preferences that
 * setUp stores. The same text shown twice in a row appears once. Each icon toast carries its own
 * icon. The no-network toast is held back while the call service is active. setUp resets
 * AlertUtil's static context and tearDown clears the active-call flag, so neither leaks into the
 * next test.
 */
package com.valvirex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.ServiceManager;
import com.valvirex.vulture.service.NemoServiceImpl;
import com.zaijia.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AlertUtil keeps the first context it gets (an app has one); under Robolectric each test
        // has its own application, so it is handed this test's.
        Field held = AlertUtil.class.getDeclaredField("contextRef");
        // The field is private and static, so it is opened by reflection and cleared with a null
        // target, letting init accept this test's application.
        held.setAccessible(true);
        held.set(null, null);
        AlertUtil.init(app);
        // commit stores the values at once, before any toast reads them. The balance 36.5 is
        // expected to be shown with two decimals, as 36.50.
        app.getSharedPreferences(NemoServiceImpl.ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(NemoServiceImpl.KEY_NAME, "王小明").putFloat(NemoServiceImpl.KEY_BALANCE, 36.5f).commit();
    }

    @After
    public void tearDown() {
        ServiceManager.getInstance().getCallService().setActive(false);
    }

    private static String toastText() {
        // Assumes a text toast's view is a TextView, as AlertUtil builds them.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void errorCodesShowTheirReasonWithTheAccount() {
        AlertUtil.showErrorCode("busy");
        // The code "busy" maps to the call_busy string resource.
        assertEquals(app.getString(R.string.call_busy), toastText());

        AlertUtil.showErrorCode("PSTN_EN_CONF_LOW_BALANCE");
        // A low-balance code is expected to produce a message with the stored name and the balance
        // formatted with two decimals.
        assertEquals("王小明余额不足（¥36.50），无法在会议中呼叫电话", toastText());

        // The failed-invite text starts with the invitee's name, then gives the reason for the
        // code.
        AlertUtil.showAddMoreFailed("客厅的小鱼", "EN_NEMO_SESSION_EXCEED_LOW_BALANCE");
        assertEquals("邀请客厅的小鱼失败：王小明余额不足（¥36.50），小鱼通话数已达上限", toastText());
    }

    @Test
    public void theSameTextWithinHalfASecondIsShownOnce() {
        int before = ShadowToast.shownToastCount();
        AlertUtil.showToast("同一条消息");
        AlertUtil.showToast("同一条消息");
        // Counting from the value before the calls keeps the check independent of toasts shown
        // earlier; the duplicate added nothing.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        AlertUtil.showToast("另一条消息");
        assertEquals(before + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void eachIconToastShowsItsOwnIcon() {
        AlertUtil.showIconToast("已开启", R.drawable.face_state_on);
        AlertUtil.showIconToast("已关闭", R.drawable.face_state_off);
        // The latest toast is the second one, and its icon view must hold face_state_off rather
        // than the first call's icon.
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.icon);
        assertEquals(R.drawable.face_state_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noNetworkToastIsHeldBackDuringACall() {
        int before = ShadowToast.shownToastCount();
        ServiceManager.getInstance().getCallService().setActive(true);
        AlertUtil.showNoNetworkToast();
        // The count is unchanged, so no toast was shown while the call was active.
        assertEquals(before, ShadowToast.shownToastCount());
    }
}
