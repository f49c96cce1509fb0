/*
 * Button callbacks for CustomAlertDialog, each given the dialog's context.
 */
package com.melritra.dialer;

import android.content.Context;

public interface ClickPos {
    void clickPositive(Context c);

    void clickNegative(Context c);
}
