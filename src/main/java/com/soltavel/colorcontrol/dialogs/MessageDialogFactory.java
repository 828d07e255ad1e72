/*
 * Builds confirmation dialogs with OK and Cancel buttons and a spinner selection dialog. One build
 * variant shows its dialog at once, while buildDontShow only creates it, leaving the caller to
 * show it when ready. The spinner variant returns a package holding the builder and the spinner,
 * so buttons are added and the dialog is created by the caller.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

import java.util.ArrayList;

public class MessageDialogFactory {

    public static AlertDialog build(String titleStr,
                                    String messageStr,
                                    Context context,
                                    DialogInterface.OnClickListener onOKButtonClick,
                                    DialogInterface.OnClickListener onCancelButtonClick) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setTitle(titleStr);
        adb.setMessage(messageStr);
        adb.setIcon(android.R.drawable.ic_menu_help);
        // A null listener is accepted for either button; the dialog then just closes when that
        // button is pressed.
        adb.setPositiveButton("OK", onOKButtonClick);
        adb.setNegativeButton("Cancel", onCancelButtonClick);
        AlertDialog dialog = adb.create();
        // Shown before returning, so callers receive a dialog already on screen.
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);
        return dialog;
    }

    public static AlertDialog buildDontShow(String titleStr,
                                            String messageStr,
                                            Context context,
                                            DialogInterface.OnClickListener onOKButtonClick,
                                            DialogInterface.OnClickListener onCancelButtonClick) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setTitle(titleStr);
        adb.setMessage(messageStr);
        adb.setIcon(android.R.drawable.ic_menu_help);
        adb.setPositiveButton("OK", onOKButtonClick);
        adb.setNegativeButton("Cancel", onCancelButtonClick);
        // Not shown here; the caller must call show() on the result.
        return adb.create();
    }

    public static SpinnerDialogPackage buildSpinnerDialogWithHTML(Context context,
                                                                  ArrayList<String> spinnerValues,
                                                                  String titleStr,
                                                                  String messageStr) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This layout also contains a label and an edit field that this dialog does not use; they
        // are hidden below.
        View dialogLayout = inflater.inflate(R.layout.dialog_spinner_selection, null);

        Spinner spinner = (Spinner) dialogLayout.findViewById(R.id.spinner);
        TextView spinnerLabel = (TextView) dialogLayout.findViewById(R.id.spinnerLabel);
        TextView editTextOneLabel = (TextView) dialogLayout.findViewById(R.id.editTextOneLabel);
        EditText editTextOne = (EditText) dialogLayout.findViewById(R.id.editTextOne);

        // GONE rather than INVISIBLE so the hidden views take no space and the spinner sits
        // directly under the message.
        spinnerLabel.setVisibility(View.GONE);
        editTextOneLabel.setVisibility(View.GONE);
        editTextOne.setVisibility(View.GONE);

        // The adapter draws from the caller's list, so an empty list leaves the spinner with
        // nothing to select and getSelectedItem() returning null.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        adb.setView(dialogLayout);
        adb.setTitle(titleStr);

        // The message goes on the builder, not into the inflated layout, and is rendered from HTML
        // markup.
        adb.setMessage(Html.fromHtml(messageStr));
        return new SpinnerDialogPackage(adb, spinner);
    }
}
