/*
 * Drives the phone-number search of the add-friend screen for circle 101, with the nemo of circle
 * 102 as the requesting device. A search types a number, sends Enter, sees a progress dialog
 * appear, waits for the next started activity and then expects the dialog gone. The answer opens
 * either the operation detail screen for a found user or the not-found screen. Contacts seeded
 * through AppHost supply names for unknown numbers and the entries for autocomplete suggestions.
 */
package com.valvirex.vulture.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.business.OperationDetailActivity;
import com.valvirex.vulture.activity.business.personaldeatail.SearchNotFoundActivity;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    private AddFriendActivity open() {
        // The intent carries getNemoCircle(102).getNemo(), so circle 102 must be loaded before the
        // intent is built, or that call would hit null.
        AppHost.runUntil(() -> AppHost.service().getNemoCircle(102) != null);
        Intent intent = new Intent(app, AddFriendActivity.class)
                .putExtra(AddFriendActivity.M_CIRCLE_ID, 101L)
                .putExtra(AddFriendActivity.M_NEMO_DEVICE, (Parcelable) AppHost.service().getNemoCircle(102).getNemo());
        return AppHost.launch(AddFriendActivity.class, intent);
    }

    /** Types the number, presses Enter and waits for the screen that the answer opens. */
    private Intent search(AddFriendActivity activity, String number) {
        AutoCompleteTextView text = activity.findViewById(R.id.text_search_phone);
        text.setText(number);
        // Only ACTION_DOWN is dispatched, and that alone is enough to start the search.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The dialog must already be showing right after Enter, before any server answer has been
        // handled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns it and also consumes it.
        AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void foundUserOpensTheDetailAndFinishes() {
        AddFriendActivity activity = open();
        // The typed number includes spaces and is still accepted; it resolves to user 3.
        Intent detail = search(activity, "137 0013 7000");

        assertEquals(OperationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.<UserProfile>getParcelableExtra("m_user").getId());
        // A found user who is not yet in the circle gets request type 1. The detail receives the
        // requesting nemo 102 and circle 101, and it is not read only.
        assertEquals(1, detail.getIntExtra("m_requestType", 0));
        assertEquals(102, detail.<UserDevice>getParcelableExtra("m_requestNemo").getId());
        assertEquals(101, detail.getLongExtra("m_circleId", 0));
        assertFalse(detail.getBooleanExtra("m_mode_read_only", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownAndOtherWorldNumbersOpenTheNotFoundScreen() {
        // The contact is stored with spaces yet matches the unspaced search, so the name lookup
        // compares digits only.
        AppHost.addContact("张阿姨", "150 0015 0000");
        AddFriendActivity activity = open();

        Intent unknown = search(activity, "15000150000");
        assertEquals(SearchNotFoundActivity.class.getName(), unknown.getComponent().getClassName());
        // The not-found intent is flagged single top and carries the contact's name. For an
        // ordinary unknown number the other-world extra is absent, not set to false.
        assertTrue((unknown.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals("15000150000", unknown.getStringExtra("m_phone"));
        assertEquals("张阿姨", unknown.getStringExtra("m_name"));
        assertEquals(102, unknown.<UserDevice>getParcelableExtra("m_device").getId());
        assertFalse(unknown.hasExtra("m_in_diffent_world"));
        // The same intent is launched to check that the not-found page formats the name and number
        // into its text.
        SearchNotFoundActivity page = AppHost.launch(SearchNotFoundActivity.class, unknown);
        assertEquals(app.getString(R.string.search_not_registered_named, "张阿姨", "15000150000"),
                page.<android.widget.TextView>findViewById(R.id.search_not_found_text).getText().toString());

        // The same activity is searched again. The previous intent was consumed, so the wait sees
        // only the new one.
        Intent otherWorld = search(activity, "85291234567");
        assertEquals(SearchNotFoundActivity.class.getName(), otherWorld.getComponent().getClassName());
        assertEquals("85291234567", otherWorld.getStringExtra("m_phone"));
        assertTrue(otherWorld.getBooleanExtra("m_in_diffent_world", false));
        // For this number the other-world flag is true and no contact name is passed, but the
        // requesting device is still included.
        assertNull(otherWorld.getStringExtra("m_name"));
        assertEquals(102, otherWorld.<UserDevice>getParcelableExtra("m_device").getId());
    }

    @Test
    public void oneTypedCharacterSuggestsContactsAndAPickSearchesIt() {
        AppHost.addContact("张阿姨", "150 0015 0000");
        AppHost.addContact("王建国", "139 0013 9000");
        AddFriendActivity activity = open();
        AutoCompleteTextView text = activity.findViewById(R.id.text_search_phone);

        // One digit is enough to trigger contact filtering. Only the second contact's number
        // contains a 9, so exactly one suggestion appears once the filtering has run.
        text.setText("9");
        ListAdapter suggestions = text.getAdapter();
        AppHost.runUntil(() -> suggestions.getCount() > 0);
        assertEquals(1, suggestions.getCount());
        // Picking suggestion 0 writes its digits, without spaces, into the box and starts the
        // search by itself, with no Enter.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("13900139000", text.getText().toString());
        AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, detail.<UserProfile>getParcelableExtra("m_user").getId());
        // This number resolves to user 2 with request type 5, the same pair that the plus-screen
        // test labels a circle member.
        assertEquals(5, detail.getIntExtra("m_requestType", 0));
    }
}
