/*
 * Creates single-field text input dialogs in two ways. The first prepares a builder around a
 * layout with two fields, hides the second, and returns the builder with the visible EditText for
 * the caller to add buttons and show. The second inflates a one-field layout, wires both buttons,
 * and shows the dialog immediately.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

public class SingleEditTextDialog {

    public static SingleEditTextDialogPackage buildSingleEditTextDialog(String titleStr,
                                                                        String messageStr,
                                                                        String entryOneLabel,
                                                                        Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This layout has two input fields; the second is hidden below so only one field is used.
        View dialogLayout = inflater.inflate(R.layout.dialog_dual_edit_number, null);

        // Set the message text
        String messageText = messageStr;
        TextView messageBox = (TextView) dialogLayout.findViewById(R.id.messageText);
        // The message is rendered from HTML, so markup in messageStr is interpreted rather than
        // shown literally.
        messageBox.setText(Html.fromHtml(messageText));

        // Set the edit text fields
        String entryOneText = entryOneLabel;
        EditText entryOne = (EditText) dialogLayout.findViewById(R.id.editTextOne);
        TextView entryOneLabelText = (TextView) dialogLayout.findViewById(R.id.editTextOneLabel);
        entryOneLabelText.setText(entryOneText);

        EditText entryTwo = (EditText) dialogLayout.findViewById(R.id.editTextTwo);
        TextView entryTwoLabelText = (TextView) dialogLayout.findViewById(R.id.editTextTwoLabel);

        // GONE removes the second field and its label from the layout, so they neither show nor
        // leave a gap.
        entryTwo.setVisibility(View.GONE);
        entryTwoLabelText.setVisibility(View.GONE);

        adb.setView(dialogLayout);

        adb.setTitle(titleStr);
        adb.setIcon(android.R.drawable.ic_dialog_info);

        // Only the first EditText is returned; the hidden second field stays in the view but is
        // not reachable through the package.
        return new SingleEditTextDialogPackage(entryOne, adb);
    }

    public static AlertDialog build(
            String titleStr,
            String positiveButtonStr,
            DialogInterface.OnClickListener onPositiveButtonClickListener,
            String negativeButtonStr,
            DialogInterface.OnClickListener onNegativeButtonClickListener,
            Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated view is not kept, so listeners must find its fields through the
        // DialogInterface they receive, which works once the dialog is shown.
        adb.setView(inflater.inflate(R.layout.dialog_single_edit_text, null));
        adb.setTitle(titleStr);
        adb.setIcon(android.R.drawable.ic_input_add);
        adb.setPositiveButton(positiveButtonStr, onPositiveButtonClickListener);
        adb.setNegativeButton(negativeButtonStr, onNegativeButtonClickListener);
        AlertDialog dialog = adb.create();
        // The dialog is shown before it is returned, so the caller gets a dialog already on
        // screen.
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);

        return dialog;
    }
}
