/*
 * Shows a message dialog through a DialogFragment. showAlert packs the text and the button's
 * string resource into the fragment's arguments, and AlertFragment reads them back when it builds
 * the dialog. showAlertDialog only passes its arguments on to showAlert.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A message with one button that closes it.
 */
public class DialogUtils {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_BUTTON = "button";

    /**
     * The values travel in the arguments Bundle rather than in fields, so a fragment the system
     * rebuilds, for example after rotation, still finds them. The fragment is shown under the tag
     * "alert".
     */
    public static void showAlert(FragmentManager fragmentManager, String message, int buttonTextResId) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_BUTTON, buttonTextResId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "alert");
    }

    public static void showAlertDialog(FragmentManager fragmentManager, String message, int buttonTextResId) {
        showAlert(fragmentManager, message, buttonTextResId);
    }

    public static class AlertFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The button has no listener, so a tap only closes the dialog, which an AlertDialog
            // button does by default.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MESSAGE))
                    .setPositiveButton(getArguments().getInt(KEY_BUTTON), null)
                    .create();
        }
    }
}
