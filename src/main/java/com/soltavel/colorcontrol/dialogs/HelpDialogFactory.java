/*
 * Builds, shows and returns a help alert with a message and two buttons, then restyles its buttons
 * through AlertDialogOptions.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class HelpDialogFactory {

    /**
     * Shows the help message before returning. "Get Help!" opens the url in another app with
     * ACTION_VIEW; "Close" just dismisses.
     */
    public static AlertDialog build(String messageStr, final String url, final Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setTitle("Help");
        adb.setMessage(messageStr);
        adb.setIcon(android.R.drawable.ic_menu_help);
        adb.setPositiveButton("Get Help!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // A null listener still lets Close dismiss the dialog when clicked.
        adb.setNegativeButton("Close", null);
        AlertDialog dialog = adb.create();
        dialog.show();
        // Called only after show(), because an AlertDialog creates its buttons when it is shown.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);
        return dialog;
    }
}
