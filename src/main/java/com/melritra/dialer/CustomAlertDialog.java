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
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setView(view)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (showPositive) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickPos != null) {
                        clickPos.clickPositive(context);
                    }
                }
            });
        }
        if (showNegative) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickPos != null) {
                        clickPos.clickNegative(context);
                    }
                }
            });
        }
        builder.show();
    }
}
