/*
 * Callback through which the Toolbar hands each user action code, with optional data, to its host.
 */
package com.valvirex.vulture.activity.call;

import android.os.Bundle;

/**
 * Receives the Toolbar's user actions as integer codes (3 end call, 6 mic mute, 31 whiteboard...);
 * data carries the action's flags or values, or is null.
 */
public interface OnToolbarActionListener {

    void onAction(int action, Bundle data);
}
