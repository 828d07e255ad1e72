/*
 * Builds and immediately shows warning dialogs that reject a light entry. There are two cases: an
 * entry that fails validation, and a name or address that collides with an existing light. Each
 * dialog has a single OK button with no listener, so pressing it only closes the dialog.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class AddOrEditLightDialogFactory {

    public static void showInvalidLightDialog(Context activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle("Add Light");
        // The text tells the user that both a name and a new 6-digit address are required, but
        // this method only displays that rule and does not enforce it.
        adb.setMessage("Invalid Light Entry. Please make sure you have entered a name and a valid new 6-digit light address");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton("OK", null);
        AlertDialog dialog = adb.create();
        dialog.show();
        // Runs after show() so the buttons already exist; the returned dialog is the same object,
        // so ignoring it loses nothing.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, activity);
    }

    public static void showNotUniqueLightDialog(Context activity, String name, String address) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle("Add Light");
        // Both values are inserted into the message as given, so a null name or address appears as
        // the text "null".
        adb.setMessage("The Light '" + name + "' or address '" + address + "' already exists. Please choose another name or address.");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton("OK", null);
        AlertDialog dialog = adb.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, activity);
    }
}
