/*
 * Adds no behaviour; it only passes the context to AlertDialogBuilder.
 */
package com.valvirex.android.dialog;

import android.content.Context;

/**
 * The same confirm dialog as AlertDialogBuilder, under the name the whiteboard uses.
 */
public class CommonAlertDialog extends AlertDialogBuilder {

    public CommonAlertDialog(Context context) {
        super(context);
    }
}
