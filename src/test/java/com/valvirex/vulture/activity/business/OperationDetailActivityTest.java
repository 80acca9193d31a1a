/*
 * Drives the operation detail screen against the test backend. Each launch builds the intent from
 * three things: a user record taken from the server's JSON data, the request type under test and
 * the nemo of circle 101. The test then clicks the operation button and waits for the hint text.
 * The assertions read the server's stored data directly, so they depend on the backend recording
 * the circle membership and the friend invites that the click causes.
 */
package com.valvirex.vulture.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.backend.BackendServer;
import com.valvirex.testing.AppHost;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperationDetailActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // AppHost.start returns the backend whose data() JSON the assertions inspect. The test
        // waits until circle 101 is loaded because open() dereferences getNemoCircle(101) and
        // would fail on null before the service holds it.
        server = AppHost.start();
        AppHost.runUntil(() -> AppHost.service().getNemoCircle(101) != null);
    }

    private OperationDetailActivity open(long userId, int requestType) {
        // Users are looked up by position, so user id n must sit at index n-1 of the users array;
        // for example, id 3 reads element 2. The extra keys are plain strings that must match the
        // keys the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationDetailActivity.class)
                .putExtra("m_user", (Parcelable) new Gson().fromJson(
                        server.data().getAsJsonArray("users").get((int) userId - 1), UserProfile.class))
                .putExtra("m_requestType", requestType)
                .putExtra("m_requestNemo", (Parcelable) AppHost.service().getNemoCircle(101).getNemo())
                .putExtra("m_circleId", 101L)
                .putExtra("m_mode_read_only", false);
        return AppHost.launch(OperationDetailActivity.class, intent);
    }

    private String hint(OperationDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.operation_hint)).getText().toString();
    }

    @Test
    public void theButtonAddsToTheCircleOrAsksForFriendship() {
        OperationDetailActivity add = open(3, 1);
        add.findViewById(R.id.operation_button).performClick();
        // The hint starts empty and is filled only after the server answers, so waiting for any
        // text keeps the assertion from running before the request completes.
        AppHost.runUntil(() -> hint(add).length() > 0);
        assertEquals(add.getString(R.string.operation_added_to_circle), hint(add));
        // Circle index 0 is taken to be circle 101. The check is a substring match on the
        // serialized id list, so any id containing the digit 3 would also satisfy it.
        assertTrue(server.data().getAsJsonArray("circles").get(0).getAsJsonObject()
                .getAsJsonArray("userIds").toString().contains("3"));

        OperationDetailActivity invite = open(3, 3);
        invite.findViewById(R.id.operation_button).performClick();
        AppHost.runUntil(() -> hint(invite).length() > 0);
        assertEquals(invite.getString(R.string.operation_invite_sent), hint(invite));
        // Only the first invite is read, so this relies on the invite list starting empty. User 1
        // is the requester, the account the other tests treat as the current user.
        JsonObject sent = server.data().getAsJsonArray("friendInvites").get(0).getAsJsonObject();
        assertEquals(1, sent.get("requesterId").getAsLong());
        assertEquals(3, sent.get("userId").getAsLong());
        assertEquals(101, sent.get("nemoId").getAsLong());

        // With user 2 and request type 5 the button is hidden, so this case offers no action at
        // all.
        assertEquals(View.GONE, open(2, 5).findViewById(R.id.operation_button).getVisibility());
    }
}
