/*
 * States a controller moves through and reports to the listening activity.
 */
package com.soltavel.colorcontrol.bluetooth;

public enum BluetoothConnectionState {
    DISCONNECTED,
    DISCONNECTED_CONNECTION_AVAILABLE,
    CONNECTING,
    CONNECTED
}
