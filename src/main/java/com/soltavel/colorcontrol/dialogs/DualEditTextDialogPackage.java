/*
 * Bundles a not yet created AlertDialog.Builder with the two EditText fields placed in its layout.
 * The button setters write into that builder, so they take effect only if they are called before
 * the caller invokes create().
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class DualEditTextDialogPackage {

    /**
     * Shared with the factory that built it; every setter here mutates this builder in place.
     */
    private final AlertDialog.Builder dialogBuilder;
    private final EditText entryOne;
    private final EditText entryTwo;

    public DualEditTextDialogPackage(EditText entryOne, EditText entryTwo, AlertDialog.Builder dialogBuilder) {
        this.entryOne = entryOne;
        this.entryTwo = entryTwo;
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public EditText getEntryOne() {
        return entryOne;
    }

    public EditText getEntryTwo() {
        return entryTwo;
    }

    public void setNegativeButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        // Calling this again replaces the earlier negative button label and listener, since the
        // builder keeps only one of each.
        dialogBuilder.setNegativeButton(buttonLabel, dialogInterfaceOnClickListener);
    }

    public void setPositiveButtonOnClickListener(String buttonLabel, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        dialogBuilder.setPositiveButton(buttonLabel, dialogInterfaceOnClickListener);
    }
}
