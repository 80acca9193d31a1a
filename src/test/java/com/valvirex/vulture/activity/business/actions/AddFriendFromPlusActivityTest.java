/*
 * Covers the add-friend flow that starts from the plus entry. Picking a circle in
 * AddMemberSelectNemoActivity opens the wrapped add-friend screen for that circle, and searches
 * there carry the circle's nemo and id into the operation detail. A search sets the number, clicks
 * the search button and takes the next started activity. The request type and the read-only flag
 * depend on whether the found user is a stranger, a member, outside the circle or the current
 * user. A circle id the service does not hold leaves the nemo extras null.
 */
package com.valvirex.vulture.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.testing.AppHost;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddFriendFromPlusActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Unlike the Enter-key search, this path checks no progress dialog; it only waits until some
     * activity has been started.
     */
    private Intent search(AddFriendFromPlusActivity activity, String number) {
        ((TextView) activity.findViewById(R.id.text_search_phone)).setText(number);
        activity.findViewById(R.id.search_phone_button).performClick();
        AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theCircleListOpensTheWrappedScreenForThePickedCircle() {
        // The service must hold both circles before they are copied, because position 1 is picked
        // later.
        AppHost.runUntil(() -> AppHost.service().getNemos().size() == 2);
        ArrayList<Parcelable> circles = new ArrayList<>(AppHost.service().getNemos());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMemberSelectNemoActivity.class)
                .putParcelableArrayListExtra(AddMemberSelectNemoActivity.M_CIRCLES, circles);
        AddMemberSelectNemoActivity select = AppHost.launch(AddMemberSelectNemoActivity.class, intent);
        android.widget.ListView list = select.findViewById(R.id.nemo_circle_list);
        // The click at position 1 uses a null view. The chosen circle is read back as
        // circles.get(1), so the list order must match getNemos().
        list.performItemClick(null, 1, 1);

        Intent wrapped = shadowOf(select).getNextStartedActivity();
        assertEquals(WarppedAddFriendFromPlusActivity.class.getName(), wrapped.getComponent().getClassName());
        assertEquals(((NemoCircle) circles.get(1)).getId(), wrapped.getLongExtra(AddFriendActivity.M_CIRCLE_ID, 0));

        // search() accepts this activity, so WarppedAddFriendFromPlusActivity must be a subclass
        // of AddFriendFromPlusActivity.
        WarppedAddFriendFromPlusActivity plus = AppHost.launch(WarppedAddFriendFromPlusActivity.class, wrapped);
        Intent detail = search(plus, "13700137000");
        assertEquals(((NemoCircle) circles.get(1)).getNemo().getId(),
                detail.<UserDevice>getParcelableExtra("m_requestNemo").getId());
        assertEquals(((NemoCircle) circles.get(1)).getId(), detail.getLongExtra("m_circleId", 0));
    }

    @Test
    public void theRequestTypeFollowsTheUserStateAndCircle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendFromPlusActivity.class)
                .putExtra(AddFriendFromPlusActivity.M_CIRCLE_ID, 101L);
        AddFriendFromPlusActivity activity = AppHost.launch(AddFriendFromPlusActivity.class, intent);

        Intent stranger = search(activity, "13600136000");
        // A stranger gets request type 3. The requesting nemo here has id 101, the same number as
        // the circle id passed in.
        assertEquals(3, stranger.getIntExtra("m_requestType", 0));
        assertEquals(101, stranger.<UserDevice>getParcelableExtra("m_requestNemo").getId());
        Intent member = search(activity, "13900139000");
        assertEquals(5, member.getIntExtra("m_requestType", 0));
        assertFalse(member.getBooleanExtra("m_mode_read_only", true));
        Intent outside = search(activity, "13700137000");
        assertEquals(1, outside.getIntExtra("m_requestType", 0));
        // Searching the current user's own number still opens the detail, for user 1, but in
        // read-only mode.
        Intent myself = search(activity, "13800138000");
        assertEquals(1, myself.<UserProfile>getParcelableExtra("m_user").getId());
        assertTrue(myself.getBooleanExtra("m_mode_read_only", false));
        // Four searches leave the activity open; only the back action finishes it.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.action_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCircleTheServiceDoesNotHoldPassesNoNemo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendFromPlusActivity.class)
                .putExtra(AddFriendFromPlusActivity.M_CIRCLE_ID, 999L);
        AddFriendFromPlusActivity activity = AppHost.launch(AddFriendFromPlusActivity.class, intent);

        // Circle 999 is unknown to the service. The request type is still worked out, but the
        // requesting nemo is null.
        Intent detail = search(activity, "13600136000");
        assertEquals(3, detail.getIntExtra("m_requestType", 0));
        assertNull(detail.getParcelableExtra("m_requestNemo"));
        // An unknown number still reaches the not-found screen, with a null m_device.
        Intent notFound = search(activity, "15000150000");
        assertEquals("15000150000", notFound.getStringExtra("m_phone"));
        assertNull(notFound.getParcelableExtra("m_device"));
    }
}
