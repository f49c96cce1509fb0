/*
 * Shows a platform AlertDialog built from the arguments and routes both of its buttons through one
 * listener that forwards to a ClickPos. Nothing is returned, and the dialog is shown immediately.
 */
package com.melritra.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CustomAlertDialog {

    // each button shows only when its flag is set; clickPos may be null
    public static void showAlert(final Context context, Drawable icon, View view,
                                 String title, String message,
                                 boolean showPositive, String positiveText,
                                 boolean showNegative, String negativeText,
                                 boolean cancelable, final ClickPos clickPos) {
        // One listener serves both buttons. BUTTON_POSITIVE goes to clickPositive, and any other
        // which value goes to clickNegative; only BUTTON_NEGATIVE is ever set here.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickPos != null && which == DialogInterface.BUTTON_POSITIVE) {
                    clickPos.clickPositive(context);
                } else if (clickPos != null) {
                    clickPos.clickNegative(context);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setView(view)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (showPositive) {
            builder.setPositiveButton(positiveText, click);
        }
        if (showNegative) {
            builder.setNegativeButton(negativeText, click);
        }
        builder.show();
    }
}
