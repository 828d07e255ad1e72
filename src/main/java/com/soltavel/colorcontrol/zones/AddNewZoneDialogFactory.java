/*
 * Builds the New Zone dialog around a single text field. Its Create button stores a new LightZone
 * through DatabaseHelper and appends it to the ZoneListManager's list, while Cancel only closes
 * the dialog. Callers call build() and then show the returned dialog.
 */
package com.soltavel.colorcontrol.zones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;

public class AddNewZoneDialogFactory {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private Context context;
    private DatabaseHelper databaseHelper;
    private ZoneListManager zoneListManager;


    /**************************************************************************************************
     * CONSTRUCTORS
     *************************************************************************************************/

    protected AddNewZoneDialogFactory(Context context, ZoneListManager zoneListManager, DatabaseHelper databaseHelper){
        this.context = context;
        this.zoneListManager = zoneListManager;
        this.databaseHelper = databaseHelper;
    }

    /**************************************************************************************************
     * BUILDING
     *************************************************************************************************/

    protected AlertDialog build(){
        final SingleEditTextDialogPackage dialogPackage = SingleEditTextDialog.buildSingleEditTextDialog(
                "New Zone",
                "Enter a <b>name</b> for your new <b>Zone</b>",
                "Name:",
                context);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String zoneName = dialogPackage.getEntryOne().getText().toString();
                // An empty entry becomes Nameless Zone, so no zone is saved with a blank name; a
                // name made only of spaces is kept as typed.
                if (zoneName.length() == 0) {
                    zoneName = "Nameless Zone";
                }

                final LightZone lightZone = new LightZone(zoneName);
                // Both the on and off times start active, so a new zone's schedule is switched on
                // from creation.
                lightZone.getOnTime().setActive(true);
                lightZone.getOffTime().setActive(true);

                // addGroup returns the new row id as a long. It is narrowed to int and set on the
                // zone before the zone is added to the list, so the list entry carries its
                // database id.
                lightZone.setId(Long.valueOf(databaseHelper.addGroup(lightZone)).intValue());
                zoneListManager.addLightZoneToList(lightZone);
            }
        };

        dialogPackage.getEntryOne().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        dialogPackage.setPositiveButtonOnClickListener("Create",onClickListener);
        // A null listener leaves this button with the dialog's default dismiss behavior only.
        dialogPackage.setNegativeButtonOnClickListener("Cancel",null);

        return dialogPackage.getDialogBuilder().create();
    }
}
