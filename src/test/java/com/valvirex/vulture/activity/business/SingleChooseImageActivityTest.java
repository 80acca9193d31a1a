/*
 * Checks the single-picture chooser. Pictures seeded through AppHost fill its grid, and tapping
 * one finishes the screen with RESULT_OK and the tapped picture's path. The first test grants
 * storage permission before launch. The second leaves it ungranted, so the activity requests it,
 * and feeding back a denial must bring up the storage alert.
 */
package com.valvirex.vulture.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.valvirex.testing.AppHost;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SingleChooseImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void tapReturnsThePathOfTheTappedPicture() {
        // Only the older picture's path is kept. The two pictures are added older first, and the
        // click on position 1 must return the older one, so the grid lists the newest first.
        String older = AppHost.addPicture("older.png", 120, Color.BLUE);
        AppHost.addPicture("newer.png", 120, Color.GREEN);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SingleChooseImageActivity activity = AppHost.launch(SingleChooseImageActivity.class);
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // getView builds a row for the click because performItemClick needs a view. Position and
        // id are both 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(older, shadowOf(activity).getResultIntent().getStringExtra(SingleChooseImageActivity.KEY_IMAGE_PATH));
    }

    @Test
    public void storageDenialShowsTheAlert() {
        SingleChooseImageActivity activity = AppHost.launch(SingleChooseImageActivity.class);
        // Without the permission, the launch itself requests it with request code 1, which is the
        // code fed back with the denial below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is delivered by a direct call, so pending work is settled before looking for
        // the dialog it opens.
        AppHost.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.storage_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
