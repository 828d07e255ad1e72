/*
 * Holds the state shared by Bluetooth controllers: the connection state, which starts at
 * DISCONNECTED, the command set a subclass creates, and a list of response patterns. Subclasses
 * implement connect, disconnect and initialize. The two type constants are the values the saved
 * connection type is compared with.
 */
package com.soltavel.colorcontrol.bluetooth;

import com.soltavel.colorcontrol.GlobalState;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class BluetoothBaseController {

    public static final int BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_REGULAR = 1;
    public static final int BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE = 2;

    protected BluetoothConnectionManager bluetoothConnectionManager;
    protected GlobalState globalState;

    protected BluetoothConnectionState currentConnectionState = BluetoothConnectionState.DISCONNECTED;

    protected LumenCommands currentCommandSet;

    public ArrayList<Pattern> expectedResponsePatterns;
    public BluetoothBaseController(GlobalState globalState) {
        this.globalState = globalState;
        // The manager is read from GlobalState here, so it must exist before any controller is
        // built.
        this.bluetoothConnectionManager = globalState.getBluetoothConnectionManager();
        expectedResponsePatterns = new ArrayList<Pattern>();
    }

    public abstract boolean connect(String address);
    public abstract void disconnect();
    public abstract void initialize();

    public BluetoothConnectionState getCurrentConnectionState() {
        return currentConnectionState;
    }

    public LumenCommands getCurrentCommandSet() {
        return currentCommandSet;
    }
}
