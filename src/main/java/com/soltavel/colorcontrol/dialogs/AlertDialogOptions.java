/*
 * Post-show hooks for alert dialogs; both methods hand back the dialog they receive without
 * changing it.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogOptions {

    public static AlertDialog formateAlertDialogWithPositiveAndNegativeButtons(AlertDialog alertDialog, Context activity) {
        return alertDialog;
    }

    public static AlertDialog formateAlertDialogWithOneButton(AlertDialog alertDialog, Context activity) {
        return alertDialog;
    }
}
