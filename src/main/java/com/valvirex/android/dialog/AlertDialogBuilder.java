/*
 * Collects the title, message, button texts and listeners in fields, and show() turns them into a
 * platform AlertDialog in one step. A button appears only if its text was set. Each click goes
 * through onButton, which calls the button's own View listener with the platform button view
 * first, then the shared OnDialogClickListener. The dialog field is set only by show(), so the
 * handlers depend on show() having run. Setters called after show() do not change the dialog
 * already shown.
 */
package com.valvirex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog, set up in a chain and shown by show(). The left (negative) and right
 * (positive) buttons run their listener and close the dialog.
 */
public class AlertDialogBuilder {

    /** Told which button was pressed. */
    public interface OnDialogClickListener {
        /**
         * isButtonLeft is true for the negative button and false for the positive one.
         */
        void customAlertDialogOnClick(AlertDialogBuilder dialog, boolean isButtonLeft);
    }

    private final Context context;
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private OnDialogClickListener dialogClickListener;
    /**
     * Defaults to true, so the dialog can be cancelled without pressing a button unless
     * setCancelable(false) is called.
     */
    private boolean cancelable = true;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns this unchanged, so a chain can begin with builder().
     */
    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setLeftButtonText(String text) {
        this.leftText = text;
        return this;
    }

    public AlertDialogBuilder setRightButtonText(String text) {
        this.rightText = text;
        return this;
    }

    /**
     * Shares rightText with setRightButtonText, so whichever runs last sets the label.
     */
    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDialogClickListener(OnDialogClickListener listener) {
        this.dialogClickListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setCancelable(cancelable);
        // If the text is null there is no left button at all, even when a listener was given.
        if (leftText != null) {
            builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onButton(true, leftListener, which);
                }
            });
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onButton(false, rightListener, which);
                }
            });
        }
        // Keeps the created dialog so that onButton can look up the pressed button.
        dialog = builder.show();
    }

    private void onButton(boolean left, View.OnClickListener listener, int which) {
        if (listener != null) {
            // which is the platform button id passed to onClick, so getButton returns the view of
            // the button that was pressed.
            listener.onClick(dialog.getButton(which));
        }
        if (dialogClickListener != null) {
            dialogClickListener.customAlertDialogOnClick(this, left);
        }
    }
}
