/*
 * A Dialog built from the progress_hud layout, with a message line and a spinner that the static
 * show method turns on or off. show creates, configures and displays the dialog in one call and
 * returns it so the caller can dismiss it.
 */
package com.sydenex.sjtravel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.widget.TextView;

import com.sydenex.sjtravel_japan.R;

/**
 * A small spinner dialog with an optional message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    /**
     * indeterminate controls only whether the spinner is visible; cancelListener may be null.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
            boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        // A null or empty message hides the text view entirely rather than leaving a blank line.
        if (message == null || message.length() == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        // With indeterminate false the spinner is gone, so only the message, if any, remains
        // visible.
        dialog.findViewById(R.id.spinner).setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
