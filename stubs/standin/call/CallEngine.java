/*
 * One shared instance holds the state of a single call, and every method is synchronized on it.
 * placeCall resets the per-call flags, each setter stores its value and returns it, and
 * getStatistics puts everything into a text report. placeCall does not reset the capture count,
 * the ring count or the save-data flag, and hangUp clears only the in-call, whiteboard and
 * recording state.
 */
package standin.call;

import android.log.L;

import com.valvirex.android.rest.model.RemoteVolume;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.RecordingState;

/**
 * Stand-in for the video-call engine (media, camera and network of a call), a device and service
 * that is not rebuilt here. It places and ends one call at a time and answers each request with
 * the call's new state; no media flows and nothing goes on the network.
 */
public final class CallEngine {

    private static final CallEngine INSTANCE = new CallEngine();

    private String remoteUri;
    private CallMode mode;
    private long startTime;
    private boolean inCall;
    private boolean micMuted;
    private boolean handUp;
    private boolean speakerMode;
    private boolean audioOnly;
    private boolean frontCamera;
    private boolean whiteboard;
    private RecordingState recording;
    private float remoteVolume;
    private int panning;
    private int tilting;
    private int captures;
    private int rings;
    private boolean saveNetMode;

    public static CallEngine getInstance() {
        return INSTANCE;
    }

    /** Calls remoteUri ("id@kind"); the call is up at once. */
    public synchronized boolean placeCall(String remoteUri, CallMode mode) {
        this.remoteUri = remoteUri;
        this.mode = mode;
        startTime = System.currentTimeMillis();
        inCall = true;
        micMuted = false;
        handUp = false;
        speakerMode = true;
        audioOnly = mode == CallMode.CallMode_AudioOnly;
        frontCamera = true;
        whiteboard = false;
        recording = RecordingState.RECORDING_STATE_IDLE;
        remoteVolume = 0.5f;
        panning = 0;
        tilting = 0;
        L.i("CallEngine", "call " + remoteUri + " " + mode);
        return true;
    }

    public synchronized void hangUp() {
        L.i("CallEngine", "hang up " + remoteUri);
        inCall = false;
        whiteboard = false;
        recording = RecordingState.RECORDING_STATE_IDLE;
    }

    public synchronized boolean isInCall() {
        return inCall;
    }

    public synchronized boolean setMicMuted(boolean muted) {
        micMuted = muted;
        return micMuted;
    }

    public synchronized RecordingState setRecording(boolean on) {
        recording = on ? RecordingState.RECORDING_STATE_ACTING : RecordingState.RECORDING_STATE_IDLE;
        return recording;
    }

    public synchronized boolean setHandUp(boolean up) {
        handUp = up;
        return handUp;
    }

    public synchronized boolean setSpeakerMode(boolean on) {
        speakerMode = on;
        return speakerMode;
    }

    public synchronized boolean setAudioOnly(boolean on) {
        audioOnly = on;
        return audioOnly;
    }

    /** Returns true when the front camera is now in use. */
    public synchronized boolean switchCamera() {
        frontCamera = !frontCamera;
        return frontCamera;
    }

    /** Takes a picture of the far end's video; returns how many were taken in this call. */
    public synchronized int capture() {
        return ++captures;
    }

    /** Rings the far end's bell; returns how many times it rang. */
    public synchronized int ringBell() {
        return ++rings;
    }

    public synchronized RemoteVolume requestRemoteVolume() {
        return new RemoteVolume(true, remoteVolume);
    }

    public synchronized RemoteVolume setRemoteVolume(float volume) {
        remoteVolume = volume;
        return new RemoteVolume(true, remoteVolume);
    }

    public synchronized float getRemoteVolume() {
        return remoteVolume;
    }

    /** Far-end camera: direction -1 (left) or 1 (right) starts turning, 0 stops. */
    public synchronized void pan(int direction) {
        panning = direction;
    }

    /** Far-end camera: direction 1 (up) or -1 (down) starts tilting, 0 stops. */
    public synchronized void tilt(int direction) {
        tilting = direction;
    }

    /** Far-end camera: one short step; the camera stops after it. */
    public synchronized void step(int horizontal, int vertical) {
        panning = 0;
        tilting = 0;
        L.i("CallEngine", "camera step " + horizontal + "," + vertical);
    }

    public synchronized int getPanning() {
        return panning;
    }

    public synchronized int getTilting() {
        return tilting;
    }

    public synchronized boolean setWhiteboard(boolean on) {
        whiteboard = on;
        return whiteboard;
    }

    /** Save-data mode: calls use less mobile data. */
    public synchronized void setSaveNetMode(boolean on) {
        saveNetMode = on;
    }

    public synchronized boolean isSaveNetMode() {
        return saveNetMode;
    }

    public synchronized String getStatistics() {
        return "remote: " + remoteUri + "\nmode: " + (audioOnly ? CallMode.CallMode_AudioOnly : mode)
                + "\nduration: " + (System.currentTimeMillis() - startTime) / 1000 + " s"
                + "\nmic: " + (micMuted ? "muted" : "on") + "\nrecording: " + recording
                + "\ncamera: " + (frontCamera ? "front" : "back") + "\ncaptures: " + captures
                + "\nwhiteboard: " + whiteboard + "\nhand up: " + handUp + "\nspeaker: " + speakerMode
                + "\nsave data: " + saveNetMode;
    }
}
