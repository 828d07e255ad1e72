/*
 * Holds the builder and spinner returned by the spinner dialog factory, so the caller can add
 * buttons and later read the selection. Button setters only affect a dialog created from the
 * builder after they are called.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

public class SpinnerDialogPackage {

    private final AlertDialog.Builder dialogBuilder;
    private final Spinner spinner;

    public SpinnerDialogPackage(AlertDialog.Builder dialogBuilder, Spinner spinner) {
        this.dialogBuilder = dialogBuilder;
        this.spinner = spinner;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * Read the selection from this spinner inside the button listener; getSelectedItem() returns
     * the chosen string from the adapter.
     */
    public Spinner getSpinner() {
        return spinner;
    }

    public void setNegativeButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        dialogBuilder.setNegativeButton(buttonLabel, dialogInterfaceOnClickListener);
    }

    public void setPositiveButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        // Calling this again replaces the earlier positive button label and listener on the shared
        // builder.
        dialogBuilder.setPositiveButton(buttonLabel, dialogInterfaceOnClickListener);
    }
}
