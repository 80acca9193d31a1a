/*
 * Exercises AppManagerModel against the AppHost server after a sign-in: parsing the app list of a
 * category, an install followed by reading the added apps, and how errors reach the callbacks.
 * Every callback appends what it gets to answers, and nextAnswer waits for an entry and then
 * removes the oldest one. Results are therefore read in the order the requests were issued, one
 * per request.
 */
package com.valvirex.vulture.business.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.business.personaldeatail.PermissionManagerActivity;
import com.valvirex.vulture.audio.ApiUris;
import com.valvirex.vulture.rest.model.resp.AppAddedListResp;
import com.valvirex.vulture.rest.model.resp.AppListResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerModelTest {

    /** What reached the ResponseCall: entities and throwables, in order. */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Records entities and throwables unchanged and does no further handling, unlike the
     * BaseResponseCall callbacks in the error test.
     */
    private final ResponseCall call = new ResponseCall() {
        @Override
        public void callResponse(ResponseEntity response) {
            answers.add(response);
        }

        @Override
        public void callThrowable(Throwable throwable) {
            answers.add(throwable);
        }
    };

    @Before
    public void setUp() {
        AppHost.start();
        // A one-element array, because a lambda can only capture effectively final locals but
        // still needs to set this flag.
        final boolean[] signedIn = new boolean[1];
        AppHost.service().whenSignedIn(() -> signedIn[0] = true);
        // Every test starts only after the sign-in callback has run.
        AppHost.runUntil(() -> signedIn[0]);
    }

    private Object nextAnswer() {
        // The test blocks here until at least one callback has fired, so remove(0) never meets an
        // empty list.
        AppHost.runUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appListOfACategoryIsParsed() {
        new AppManagerModel().getStrictAppList(1, 1, 101, call);

        // If a throwable arrived instead of an entity, this cast fails with ClassCastException,
        // which makes the test fail.
        AppListResp list = ((ResponseEntity<AppListResp>) nextAnswer()).getData();
        // The test expects the reply to echo the nemo id 101 that was passed as the third
        // argument.
        assertEquals(101, list.nemoid);
        assertEquals(2, list.applist.size());
        assertEquals("com.example.kidsclass", list.applist.get(0).packageX);
        assertEquals(AppListResp.ApplistBean.APP_ALREADY_INSTALL, list.applist.get(0).status);
        assertEquals(AppListResp.ApplistBean.APP_NOT_INSTALL, list.applist.get(1).status);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void installSendsTheAppInTheJsonBody() {
        AppManagerModel model = new AppManagerModel();
        model.installOrDeleteApp(888, "com.example.weather", AppManagerModel.INSTALL, 101, call);
        // The install must report resOk before the added list is read, because answers are
        // consumed strictly in order.
        assertTrue(((ResponseEntity<AppListResp>) nextAnswer()).resOk());

        model.getAppAddedList("101", call);
        AppAddedListResp added = ((ResponseEntity<AppAddedListResp>) nextAnswer()).getData();
        // The test expects the installed app 888 to appear in morelist, while the first desklist
        // entry is app 8.
        assertEquals(8, added.desklist.get(0).appId);
        assertEquals(888, added.morelist.get(0).appId);
    }

    @Test
    public void retcodeErrorIsABusinessErrorAnd401ShowsTheKickedOutDialog() {
        PermissionManagerActivity activity = AppHost.launch(PermissionManagerActivity.class);
        // Records the throwable and then passes it to BaseResponseCall, whose handling shows the
        // kicked-out dialog for a 401 on this activity.
        BaseResponseCall screenCall = new BaseResponseCall(activity) {
            @Override
            public void callResponse(ResponseEntity response) {
                answers.add(response);
            }

            @Override
            public void callThrowable(Throwable throwable) {
                answers.add(throwable);
                super.callThrowable(throwable);
            }
        };
        AppManagerModel model = new AppManagerModel();

        // a screen that is no BaseServiceActivity gets the error with no dialog
        model.installOrDeleteApp(8, "com.example.weather", AppManagerModel.INSTALL, 101, new BaseResponseCall(
                Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public void callResponse(ResponseEntity response) {
            }

            @Override
            public void callThrowable(Throwable throwable) {
                // The base handling runs first, so the throwable is recorded only if that handling
                // returned normally for a plain Activity.
                super.callThrowable(throwable);
                answers.add(throwable);
            }
        });
        assertTrue(nextAnswer() instanceof BusinessError);

        // The same failing install, now on a PermissionManagerActivity, is expected to give code
        // 3001 and the server's message.
        model.installOrDeleteApp(8, "com.example.weather", AppManagerModel.INSTALL, 101, screenCall);
        BusinessError business = (BusinessError) nextAnswer();
        assertEquals(3001, business.code);
        assertEquals("no such app", business.getMessage());

        // The next request carries the key "expired", which the test expects to be refused with
        // status 401.
        ApiUris.setSecurityKey("expired");
        model.getAppAddedList("101", screenCall);
        assertEquals(401, ((NetError) nextAnswer()).code);
        // The dialog is checked only after AppHost.settle, not as soon as the error reaches the
        // callback.
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.zaijia.master.R.string.dialog_kicked_out_security_key_invalid),
                shadowOf(dialog).getMessage().toString());
    }
}
