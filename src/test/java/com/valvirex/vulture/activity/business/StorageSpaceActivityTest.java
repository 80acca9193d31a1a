/*
 * Checks that the storage screen turns the VodStorageSpace passed in M_STORAGE into minute labels,
 * that its button starts a view intent, and that without the extra it finishes at once.
 */
package com.valvirex.vulture.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.testing.AppHost;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageSpaceActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void showsAvailableAndTotalMinutesAndOpensTheVipPage() {
        // The expected labels imply a divisor of 60000. Total 7200000 becomes 120 minutes, and
        // total minus used, 5400000, becomes 90 minutes available.
        VodStorageSpace storage = new Gson().fromJson("{\"total\":7200000,\"used\":1800000}", VodStorageSpace.class);
        StorageSpaceActivity activity = AppHost.launch(StorageSpaceActivity.class,
                new Intent(app, StorageSpaceActivity.class).putExtra(StorageSpaceActivity.M_STORAGE, storage));

        assertEquals("90分钟", ((TextView) activity.findViewById(R.id.text_available_storage)).getText().toString());
        assertEquals("120分钟", ((TextView) activity.findViewById(R.id.text_total_storage)).getText().toString());

        activity.findViewById(R.id.get_more_storage_bt).performClick();
        // Only the action is checked, not the target of the view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void closesWithoutStorage() {
        // Launched with no M_STORAGE extra, the activity is already finishing when launch returns.
        assertTrue(AppHost.launch(StorageSpaceActivity.class).isFinishing());
    }
}
