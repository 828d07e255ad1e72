/*
 * Builds and shows multi-select list dialogs of lights backed by a caller-supplied adapter. The
 * two methods differ only in icon and positive button: Remove for presets, Save for lights.
 * Selection is handled by the caller's item-click listener on the dialog's ListView, not by the
 * builder. The caller's positive listener then acts on whatever that listener has recorded.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

public class ListOfLightsDialogFactory {

    public static AlertDialog buildWithLightInPresets(String titleStr,
                                                      DialogInterface.OnClickListener removeOnClickListener,
                                                      AdapterView.OnItemClickListener adapterItemClicker,
                                                      ListAdapter selectionListAdapter,
                                                      ArrayList<LightInPreset> lightsInPreset,
                                                      Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(titleStr);
        adb.setIcon(android.R.drawable.ic_menu_help);
        // A null listener keeps the builder from dismissing the dialog on each row tap, so several
        // rows can be checked before pressing a button.
        adb.setAdapter(selectionListAdapter, null);
        adb.setPositiveButton("Remove", removeOnClickListener);
        // An empty listener is enough for Cancel, because AlertDialog closes itself after any
        // button click.
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = adb.create();
        // The ListView exists once create() has run, so it can be configured here before show().
        // Disabling item focus lets taps on rows reach the list's item-click listener rather than
        // child views.
        dialog.getListView().setItemsCanFocus(false);
        // Multiple choice mode lets the ListView itself track checked rows, for example rows 0 and
        // 2 both checked, alongside the caller's listener.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dialog.getListView().setOnItemClickListener(adapterItemClicker);

        // Now show the dialog
        dialog.show();

        // The same dialog that was shown is returned, so callers can keep it to dismiss it or to
        // query its ListView.
        return AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);
    }

    public static AlertDialog buildWithLights(String titleStr,
                                              DialogInterface.OnClickListener saveOnClickListener,
                                              AdapterView.OnItemClickListener adapterItemClicker,
                                              ListAdapter selectionListAdapter,
                                              Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(titleStr);
        adb.setIcon(android.R.drawable.ic_menu_save);
        // As in the preset variant, the null listener keeps row taps from closing the dialog.
        adb.setAdapter(selectionListAdapter, null);
        adb.setPositiveButton("Save", saveOnClickListener);
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = adb.create();
        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Configured after create() and before show(), the same order the preset dialog uses.
        dialog.getListView().setOnItemClickListener(adapterItemClicker);

        // Now show the dialog
        dialog.show();

        return AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);
    }
}
