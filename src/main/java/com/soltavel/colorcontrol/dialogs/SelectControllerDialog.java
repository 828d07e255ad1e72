/*
 * Asks the user which kind of Bluetooth controller they have and reports the answer. Each of the
 * two buttons first stores its connection type in shared preferences and then passes the same
 * constant to the caller's callback. The dialog has no cancel listener. If it is dismissed any
 * other way, nothing is saved and the callback is not called.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.bluetooth.BluetoothBaseController;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public class SelectControllerDialog {

    /**
     * Implemented by the caller to receive the chosen BluetoothBaseController connection type
     * constant.
     */
    public interface BluetoothSelectionDialogInterface {
        public void bluetoothSelected(int connectionType);
    }

    public static void showSelectBluetoothControllerDialog(
            final Context context,
            final BluetoothSelectionDialogInterface callback) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated layout is shown above the message, and no references to its views are kept.
        adb.setView(inflater.inflate(R.layout.dialog_select_controller_type, null));
        adb.setTitle("Select your bluetooth controller");
        String message = "First turn on your controller. \n\nFind the label on the back of the controller and select the one that matches.";

        adb.setMessage(message);
        adb.setPositiveButton("BTLE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Saving before the callback means code run from the callback that reads the
                // stored connection type sees the new value.
                SharedPreferencesHelper.setBluetoothConnectionType(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE, context);
                callback.bluetoothSelected(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE);
            }
        });
        // The negative button slot carries a real choice here, the regular Bluetooth type, not a
        // cancel action.
        adb.setNegativeButton("Android", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                SharedPreferencesHelper.setBluetoothConnectionType(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_REGULAR, context);
                callback.bluetoothSelected(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_REGULAR);
            }
        });

        AlertDialog alertDialog = adb.create();

        alertDialog.show();
    }
}
