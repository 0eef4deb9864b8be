/*
 * Small helpers that show a short toast or a one-button AlertDialog; both show at once and return
 * nothing.
 */
package com.sydenex.sjtravel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DingdingDialog {

    /**
     * Takes any Context, unlike popDialogMessage, which needs an Activity to build its
     * AlertDialog.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows message in an AlertDialog with one button, which runs listener (may be null). */
    public static void popDialogMessage(Activity activity, String message,
            DialogInterface.OnClickListener listener, String button, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setCancelable(cancelable)
                .show();
    }
}
