/*
 * Tests the children face list for a device. Faces come from the backend's faces array for the
 * given nemo. Toggling a face writes its enabled flag both to the server and to the activity's
 * result list, and adding a face runs a chain of screens started for result. The helpers next()
 * and answer() emulate that chain by hand: next() launches the last intent started for result and
 * stores it in started, and answer() returns the finished screen's result to the starter using
 * that stored intent. They must alternate strictly, with exactly one next() before each answer().
 */
package com.valvirex.vulture.activity.business.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvirex.android.rest.model.FaceMetaData;
import com.valvirex.android.utils.activity.ImagePickingWayActivity;
import com.valvirex.backend.BackendServer;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.FaceDetectionActivity;
import com.valvirex.vulture.activity.FaceNameActivity;
import com.valvirex.vulture.activity.NoFaceActivity;
import com.valvirex.vulture.activity.business.SingleChooseImageActivity;
import com.valvirex.vulture.adapter.FaceListAdapter;
import com.valvirex.vulture.view.CustomLinearLayout;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChildrenSelectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The request intent of the screen currently being emulated. receiveResult needs it to match
     * the starter's pending request.
     */
    private Intent started;

    @Before
    public void setUp() {
        server = AppHost.start();
    }

    private ChildrenSelectionActivity open(long deviceId) {
        return AppHost.launch(ChildrenSelectionActivity.class, new Intent(app, ChildrenSelectionActivity.class)
                .putExtra(ChildrenSelectionActivity.KEY_DEVICE_ID, deviceId));
    }

    private static FaceListAdapter faces(Activity activity) {
        return (FaceListAdapter) ((GridView) activity.findViewById(R.id.gridview)).getAdapter();
    }

    private static ArrayList<FaceMetaData> result(Activity activity) {
        // The result intent is read mid-test, so the activity keeps it current after each change,
        // not only when it finishes.
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ChildrenSelectionActivity.KEY_USERS);
    }

    private boolean serverEnabled(long faceId) {
        // Scans the server's faces by id. A missing id fails the test instead of returning false.
        for (JsonElement face : server.data().getAsJsonArray("faces")) {
            if (face.getAsJsonObject().get("id").getAsLong() == faceId) {
                return face.getAsJsonObject().get("enabled").getAsBoolean();
            }
        }
        throw new AssertionError("no face " + faceId);
    }

    /** Starts the screen that the starter started last for a result. */
    private <T extends Activity> T next(Activity starter, Class<T> cls) {
        // getNextStartedActivityForResult consumes the queued request, so successive calls take
        // the screens in the order they were started.
        started = shadowOf(starter).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return AppHost.launch(cls, started);
    }

    /** The finished screen's result goes back to the starter. */
    private void answer(Activity starter, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult delivers the result to the starter's onActivityResult. The settle that
        // follows lets the next screen be started before next() looks for it.
        shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    /** From a picked gallery picture through the name to the face detection's answer. */
    private void nameAndDetect(ChildrenSelectionActivity activity, String name) {
        FaceNameActivity naming = next(activity, FaceNameActivity.class);
        ((EditText) naming.findViewById(R.id.face_name_input)).setText(name);
        naming.findViewById(R.id.face_name_done).performClick();
        answer(activity, naming);
        FaceDetectionActivity detection = next(activity, FaceDetectionActivity.class);
        // Face detection finishes by itself, so the test waits on isFinishing instead of clicking
        // anything.
        AppHost.runUntil(detection::isFinishing);
        answer(activity, detection);
    }

    @Test
    public void gridShowsTheFacesOfThe6024ReplyNewestFirstOrTheEmptyTips() {
        ChildrenSelectionActivity activity = open(101);
        // Nemo 101 has four faces, and the newest is at position 0.
        assertEquals(4, faces(activity).getCount());
        assertEquals("小贝", faces(activity).getItem(0).getDisplayName());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_tips).getVisibility());

        // Nemo 102 has no faces. That shows the empty tips and hides the list with INVISIBLE
        // rather than GONE.
        ChildrenSelectionActivity empty = open(102);
        assertEquals(0, faces(empty).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_tips).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.face_list).getVisibility());
    }

    @Test
    public void theFaceLayoutInflatedFromALayoutStacksItsTwoChildren() {
        // Building the layout through an attribute set takes the same constructor path as
        // inflating it from a layout. Two children with minimum heights 300 and 100 are added.
        CustomLinearLayout layout = new CustomLinearLayout(app, Robolectric.buildAttributeSet().build());
        View top = new View(app);
        top.setMinimumHeight(300);
        View bottom = new View(app);
        bottom.setMinimumHeight(100);
        layout.addView(top);
        layout.addView(bottom);

        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, layout.getMeasuredHeight());
        // The height spec is EXACTLY 800, yet the measured height is 400, the sum of the children.
        // The second child is laid out from 300 to 400, directly below the first.
        assertEquals(400, layout.getMeasuredHeight());
        assertEquals(300, bottom.getTop());
        assertEquals(400, bottom.getBottom());
    }

    @Test
    public void toggleCallsTheServiceAndChangesTheResultList() {
        ChildrenSelectionActivity activity = open(101);
        GridView grid = activity.findViewById(R.id.gridview);

        // Row 0 holds the face whose server id is 4. The click switches it off, and the wait polls
        // the server data until the change is stored.
        grid.getChildAt(0).performClick();
        AppHost.runUntil(() -> !serverEnabled(4));
        // The extra settle lets the row redraw after the reply so its state text can be read.
        AppHost.settle();
        assertFalse(result(activity).get(0).isEnabled());
        assertEquals(app.getString(R.string.face_state_off),
                ((TextView) grid.getChildAt(0).findViewById(R.id.face_state)).getText().toString());

        // A second click switches the same face back on, in both the server and the result.
        grid.getChildAt(0).performClick();
        AppHost.runUntil(() -> serverEnabled(4));
        assertTrue(result(activity).get(0).isEnabled());
    }

    @Test
    public void eleventhSwitchOffAndAnAddAreRefusedWithTheToast() {
        // Eight disabled faces with ids 11 to 18 are added for nemo 101 before launch. They are
        // listed ahead of the original four, so the enabled child face moves to position 8.
        for (int id = 11; id < 19; id++) {
            JsonObject face = new JsonObject();
            face.addProperty("id", id);
            face.addProperty("nemoId", 101);
            face.addProperty("origin", "kidguard");
            face.addProperty("displayName", "家长" + id);
            face.addProperty("enabled", false);
            server.data().getAsJsonArray("faces").add(face);
        }
        ChildrenSelectionActivity activity = open(101);
        FaceMetaData child = faces(activity).getItem(8);
        assertEquals("小贝", child.getDisplayName());

        ((GridView) activity.findViewById(R.id.gridview)).getChildAt(8).performClick();
        // The refusal happens at once: the toast is up right after the click, the face stays
        // enabled locally, and after the settle the server still has face 4 enabled.
        assertEquals(app.getString(R.string.remote_face_unlock_parent_too_more_toast),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(child.isEnabled());
        AppHost.settle();
        assertTrue(serverEnabled(4));

        // In this state an add is refused too, before any permission request or screen start.
        activity.findViewById(R.id.add_face).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addFaceFromAGalleryPictureAddsTheNewFaceAtTheTop() {
        // The permission is granted before launch, so the add goes straight to the picking-way
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String picture = AppHost.addPicture("face.png", 480, Color.YELLOW);
        ChildrenSelectionActivity activity = open(101);

        activity.findViewById(R.id.add_face).performClick();
        ImagePickingWayActivity way = next(activity, ImagePickingWayActivity.class);
        // Choosing the gallery finishes the picking-way screen, and its result makes the activity
        // start the single-picture chooser.
        way.findViewById(R.id.picking_gallery).performClick();
        answer(activity, way);
        SingleChooseImageActivity gallery = next(activity, SingleChooseImageActivity.class);
        GridView pictures = gallery.findViewById(R.id.gridview);
        // Only one picture exists, so position 0 is that picture.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        answer(activity, gallery);
        nameAndDetect(activity, "奶奶");
        // started now holds the face-detection request, which carries the gallery picture's path
        // under key_image_path.
        assertEquals(picture, started.getStringExtra("key_image_path"));

        // The new face appears at position 0 of both the grid and the result list, and the
        // server's faces array grows from 4 to 5.
        assertEquals(5, faces(activity).getCount());
        assertEquals("奶奶", faces(activity).getItem(0).getDisplayName());
        assertEquals("奶奶", result(activity).get(0).getDisplayName());
        assertEquals(5, server.data().getAsJsonArray("faces").size());
    }

    @Test
    public void pictureWithoutAFaceOpensNoFaceActivity() {
        String picture = AppHost.addPicture("tiny.png", 32, Color.RED);
        ChildrenSelectionActivity activity = open(101);

        // Calling onActivityResult directly with request code 10000 and a path skips the picking
        // screens. The 32-pixel picture has no face to detect.
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("key_image_path", picture));
        nameAndDetect(activity, "奶奶");

        // When detection finds no face, the activity opens NoFaceActivity with type type_gallery
        // and adds no face to the grid.
        Intent noFace = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoFaceActivity.class.getName(), noFace.getComponent().getClassName());
        assertEquals("type_gallery", noFace.getType());
        assertEquals(4, faces(activity).getCount());
    }
}
