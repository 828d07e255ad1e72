/*
 * Prepares, but does not create or show, a dialog with a formatted message and two labelled text
 * fields. It inflates a layout, fills in the message and labels, and attaches the layout to a
 * builder. It then returns the builder together with both EditText views. The caller adds buttons
 * through the returned package and creates and shows the dialog itself.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

public class DualEditTextDialogFactory {

    public static DualEditTextDialogPackage build(String titleStr,
                                                  String messageStr,
                                                  String entryOneLabel,
                                                  String entryTwoLabel,
                                                  Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is null because AlertDialog.Builder.setView takes over the view; the layout
        // must contain every id looked up below, or findViewById returns null and the setText
        // calls throw.
        View dialogLayout = inflater.inflate(R.layout.dialog_dual_edit_tex, null);

        // Set the message text
        String messageText = messageStr;
        TextView messageBox = (TextView) dialogLayout.findViewById(R.id.messageText);
        // Html.fromHtml renders markup in the message, so a caller can pass text such as
        // "<b>Name</b>"; a literal '<' meant as plain text must be escaped.
        messageBox.setText(Html.fromHtml(messageText));

        // Set the edit text fields
        String entryOneText = entryOneLabel;
        EditText entryOne = (EditText) dialogLayout.findViewById(R.id.editTextOne);
        TextView entryOneLabelText = (TextView) dialogLayout.findViewById(R.id.editTextOneLabel);
        entryOneLabelText.setText(entryOneText);

        String entryTwoText = entryTwoLabel;
        EditText entryTwo = (EditText) dialogLayout.findViewById(R.id.editTextTwo);
        TextView entryTwoLabelText = (TextView) dialogLayout.findViewById(R.id.editTextTwoLabel);
        entryTwoLabelText.setText(entryTwoText);

        adb.setView(dialogLayout);

        adb.setTitle(titleStr);
        adb.setIcon(android.R.drawable.ic_dialog_info);

        // The EditText references are returned so that a button listener added later can read what
        // the user typed.
        return new DualEditTextDialogPackage(entryOne, entryTwo, adb);
    }
}
