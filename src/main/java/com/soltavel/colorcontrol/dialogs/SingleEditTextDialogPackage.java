/*
 * Pairs a not yet created AlertDialog.Builder with the one EditText in its layout. The button
 * setters change the builder, so they must run before the caller creates the dialog from it.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class SingleEditTextDialogPackage {

    private final AlertDialog.Builder dialogBuilder;
    private final EditText entryOne;

    public SingleEditTextDialogPackage(EditText entryOne, AlertDialog.Builder dialogBuilder) {
        this.entryOne = entryOne;
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * A button listener reads the user's input through this field, since the dialog itself is
     * built later by the caller.
     */
    public EditText getEntryOne() {
        return entryOne;
    }

    public void setNegativeButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        // Replaces any earlier negative button label and listener on the builder.
        dialogBuilder.setNegativeButton(buttonLabel, dialogInterfaceOnClickListener);
    }

    public void setPositiveButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        dialogBuilder.setPositiveButton(buttonLabel, dialogInterfaceOnClickListener);
    }
}
