/*
 * Shows the stored light zones in a ListView through ZoneListAdapter and keeps that list, the
 * adapter and the database in step. The caller's list object is shared with the adapter, so every
 * change mutates it in place and then calls notifyDataSetChanged. A tap opens ActivityZonesView
 * for the zone's id. A long press opens a dialog to delete the zone, rename it or cancel. The
 * Context must be an Activity, because the tap handler casts it.
 */
package com.soltavel.colorcontrol.zones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.ZoneListAdapter;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;

import java.util.ArrayList;

public class ZoneListManager {

    private DatabaseHelper databaseHelper;
    /**
     * The same list object the adapter holds; replacing it instead of mutating it would leave the
     * adapter showing stale rows.
     */
    private ArrayList<LightZone> lightZoneArrayList;

    private ZoneListAdapter zoneListAdapter;

    public ZoneListManager(Context context, ListView listView, ArrayList<LightZone> list, DatabaseHelper db) {
        lightZoneArrayList = list;
        databaseHelper = db;
        zoneListAdapter = new ZoneListAdapter(context, R.layout.zone_list_view_item, lightZoneArrayList);

        listView.setAdapter(zoneListAdapter);
        listView.setOnItemLongClickListener(new ZoneListItemLongClickListener(databaseHelper, context));
        listView.setOnItemClickListener(new ZoneListItemOnClickListener(context));
    }

    /**
     * Clears before reloading so zones aren't listed twice; the database becomes the only source
     * of the list's content.
     */
    public void notifyDataSetChanged() {
        // Update list data and notify the change.
        lightZoneArrayList.clear();
        lightZoneArrayList.addAll(databaseHelper.getAllGroups());
        zoneListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds to memory only, with no database write, so a later reload through notifyDataSetChanged
     * drops the zone unless it was stored elsewhere.
     */
    public void addLightZoneToList(LightZone lightZone) {
        lightZoneArrayList.add(lightZone);
        zoneListAdapter.notifyDataSetChanged();
    }

    private class ZoneListItemOnClickListener implements AdapterView.OnItemClickListener {
        private Context context;
        public ZoneListItemOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Throws ClassCastException if the list was built with a non-Activity context.
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, ActivityZonesView.class);
            // Position indexes the same list the adapter renders, so it maps the tapped row to its
            // zone's id.
            intent.putExtra("id", lightZoneArrayList.get(position).getId());
            activity.startActivity(intent);
        }
    }

    private class ZoneListItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Shadows the outer field but receives the same DatabaseHelper, passed in by the
         * constructor.
         */
        private DatabaseHelper databaseHelper;
        private Context context;

        public ZoneListItemLongClickListener(DatabaseHelper dbHelper, Context cont) {
            databaseHelper = dbHelper;
            context = cont;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // Captured when the dialog opens and final, so the button callbacks act on this zone
            // even after later taps.
            final LightZone selectedLightZone = lightZoneArrayList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(selectedLightZone.getName());
            // For example, a zone holding three lights shows "Total Lights: 3".
            builder.setMessage("Total Lights: " + selectedLightZone.getListOfLights().size());
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Remove light zone from database.
                    databaseHelper.deleteGroup(selectedLightZone);

                    // Remove light zone from list and notify the change.
                    lightZoneArrayList.remove(position);
                    // Removal by the captured position assumes the list did not change while the
                    // dialog was open; the database row was deleted just before.
                    zoneListAdapter.notifyDataSetChanged();
                }
            });
            builder.setNeutralButton("Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Edit Group Name
                    buildEditZoneDialog(selectedLightZone).show();

                    // Runs as soon as the rename dialog appears, before any input; the Save
                    // handler refreshes again after the name actually changes.
                    zoneListAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
            return true;
        }

        private AlertDialog buildEditZoneDialog(final LightZone selectedLightZone) {
            SingleEditTextDialogPackage dialogPackage = SingleEditTextDialog.buildSingleEditTextDialog(
                    "Edit Zone Name", "Enter a new <b>name</b> for your <b>Zone</b>", "Name: ", context);
            final EditText editText = dialogPackage.getEntryOne();
            editText.setText(selectedLightZone.getName());
            // Single-line plain text with the keyboard's autocomplete enabled.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

            dialogPackage.setPositiveButtonOnClickListener("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String newName = editText.getText().toString();
                    // An empty entry is ignored and the zone keeps its old name; a name of only
                    // spaces still passes this check.
                    if (newName.length() > 0) {
                        // The zone is the same object held in the list, so renaming it here
                        // changes the displayed row once the adapter is notified.
                        selectedLightZone.setZoneName(newName);
                        databaseHelper.updateGroup(selectedLightZone);
                        zoneListAdapter.notifyDataSetChanged();
                    }
                }
            });
            dialogPackage.setNegativeButtonOnClickListener("Cancel", null);

            // Returns the dialog unshown; the caller must call show().
            return dialogPackage.getDialogBuilder().create();
        }

    }

}
