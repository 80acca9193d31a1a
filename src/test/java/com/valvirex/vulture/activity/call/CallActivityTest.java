/*
 * Runs CallActivity through an outgoing audio-video call built by call(), then taps and touches
 * its controls. It checks the results on the toolbar, the call service, the whiteboard view and
 * the CallEngine singleton. Both the click and touch helpers idle the main looper after each
 * input, so answers the engine posts back are applied before any assertion reads state. CallEngine
 * and ServiceManager are process-wide singletons, so the values tests read from them reflect the
 * latest call made in that test.
 */
package com.valvirex.vulture.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.activity.ServiceManager;
import com.valvirex.vulture.activity.call.whiteboard.WhiteBoardCell;
import com.zaijia.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.call.CallEngine;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private CallActivity call() {
        // The device is parsed from JSON with id 101, and the RemoteUri below uses the same "101",
        // so the device and the remote address agree.
        UserDevice device = new Gson().fromJson("{\"id\":101,\"displayName\":\"客厅的小鱼\"}", UserDevice.class);
        Intent intent = new Intent(app, CallActivity.class);
        // Packs an outgoing-call action, the device, the peer type, the audio-video mode and the
        // remote URI into the extras that CallActivity reads when it is launched.
        CallIntent.putExtra(intent, CallIntent.ACTION_OUT_CALL, null, device, PeerType.PeerType_Peer,
                CallMode.CallMode_AudioVideo, new RemoteUri("101", DeviceType.HARD), "", "app_contact");
        return AppHost.launch(CallActivity.class, intent);
    }

    /** A tap, and the engine's answer. */
    private static void click(CallActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the looper runs the messages posted in reply to the click. Without it, toolbar
        // state would still show the state from before the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to the current moment with no meta state, so each
        // call is a fresh single event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void endCallClosesTheScreenAndClearsTheActiveCall() throws Exception {
        CallActivity activity = call();
        // Launching alone makes the call service active, which is the precondition that the
        // end-call assertion then reverses.
        assertTrue(ServiceManager.getInstance().getCallService().isActive());

        click(activity, R.id.endcall_btn_layout);

        assertTrue(activity.isFinishing());
        assertFalse(ServiceManager.getInstance().getCallService().isActive());
    }

    @Test
    public void micRecordingAndHandUpStatesComeBackToTheToolbar() {
        CallActivity activity = call();
        Toolbar toolbar = activity.findViewById(R.id.call_toolbar);

        click(activity, R.id.mic_mute_view);
        assertTrue(toolbar.isMicMuted());
        click(activity, R.id.mic_mute_view);
        assertFalse(toolbar.isMicMuted());

        click(activity, R.id.rl_recording_btn);
        assertTrue(toolbar.isRecording());
        // The recording button stays enabled while recording, which is what lets the second click
        // stop the recording.
        assertTrue(activity.findViewById(R.id.rl_recording_btn).isEnabled());
        click(activity, R.id.rl_recording_btn);
        assertFalse(toolbar.isRecording());

        click(activity, R.id.handup_view);
        assertTrue(activity.findViewById(R.id.handup_btn).isSelected());
        click(activity, R.id.handup_view);
        assertFalse(activity.findViewById(R.id.handup_btn).isSelected());
        // After the second tap the hand is down again, and the label reads the hand-down string.
        assertEquals(app.getString(R.string.button_text_handdown),
                ((TextView) activity.findViewById(R.id.handup_text)).getText().toString());
    }

    @Test
    public void ringVolumeDragSendsTheDraggedVolume() {
        CallActivity activity = call();
        click(activity, R.id.rl_buzzer_btn);
        AppHost.settle();
        View knob = activity.findViewById(R.id.ring_control_view);
        // track is the knob's free vertical travel: the parent's height minus the knob's own
        // height. For example, a 400 px parent and a 40 px knob give a track of 360.
        int track = activity.findViewById(R.id.control_parent).getHeight() - knob.getHeight();
        // topMargin is the knob's starting offset inside the parent, and it is used in the
        // expected-volume formula below.
        int margin = ((android.widget.RelativeLayout.LayoutParams) knob.getLayoutParams()).topMargin;

        // through the window, as a finger's touches come
        View window = activity.getWindow().getDecorView();
        // Window coordinates let the decor view hit-test its way down to the knob, the way a real
        // finger's events arrive. Adding 5 px lands inside the knob's bounds.
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        // Moves up by a quarter of the track. With a track of 360, that is 90 px upward.
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5 - track / 4);
        touch(window, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5 - track / 4);

        // The volume rises as the knob rises, measured as a fraction of the track. With track 360,
        // margin 360 and a drag of 90, the result is (360 - 360 + 90) / 360 = 0.25. track / 4 is
        // integer division, matching the pixels actually moved.
        assertEquals((float) (track - margin + track / 4) / track, CallEngine.getInstance().getRemoteVolume(), 0.0001f);
    }

    /**
     * Counts every pixel that is not pure white. A blank board scores 0, so any stroke shows up as
     * a positive count.
     */
    private static int inkedPixels(View view) {
        // An ARGB_8888 bitmap keeps full colour, so getPixel can be compared exactly against
        // Color.WHITE.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    inked++;
                }
            }
        }
        return inked;
    }

    @Test
    public void whiteboardShowsACellThatDrawsAndClears() {
        CallActivity activity = call();
        click(activity, R.id.whiteboard_btn);
        AppHost.settle();
        View board = activity.findViewById(R.id.whiteboard_video_view);
        assertNotNull(board);
        // The board view is hosted inside a WhiteBoardCell, and its button text switches to the
        // stop label.
        assertTrue(board.getParent() instanceof WhiteBoardCell);
        assertEquals(app.getString(R.string.button_text_whiteboard_stop),
                ((TextView) activity.findViewById(R.id.text_whiteboard)).getText().toString());
        // A zero baseline before drawing is what makes the later count after the stroke
        // meaningful.
        assertEquals(0, inkedPixels(board));

        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_MOVE, 120, 90);
        touch(board, MotionEvent.ACTION_UP, 120, 90);
        // The drag from (20,20) to (120,90) must leave a visible stroke, here more than 100
        // non-white pixels.
        assertTrue(inkedPixels(board) > 100);

        // Clearing first asks for confirmation. Pressing the dialog's positive button and then
        // settling lets the board redraw blank.
        click(activity, R.id.whiteboard_cell_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(0, inkedPixels(board));
    }

    @Test
    public void feccLongPressTurnsTheCameraAndReleaseStopsIt() {
        CallActivity activity = call();
        View left = activity.findViewById(R.id.fecc_left);

        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        // Idling past the long-press timeout plus 100 ms lets the long-press callback fire. The
        // left arrow then pans at -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(-1, CallEngine.getInstance().getPanning());

        touch(left, MotionEvent.ACTION_UP, 5, 5);
        // Releasing the finger stops the camera, and panning goes back to 0.
        assertEquals(0, CallEngine.getInstance().getPanning());

        View up = activity.findViewById(R.id.fecc_up);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up arrow tilts at +1, and releasing it also brings the value back to 0.
        assertEquals(1, CallEngine.getInstance().getTilting());
        touch(up, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, CallEngine.getInstance().getTilting());
    }
}
