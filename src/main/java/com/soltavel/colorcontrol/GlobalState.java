/*
 * Shares one database helper and three Bluetooth objects across the whole app, keeping them in
 * static fields on the Application subclass. Each getter creates its object on first call and
 * returns that same instance afterwards.
 */
package com.soltavel.colorcontrol;

import android.app.Application;

import com.soltavel.colorcontrol.bluetooth.BluetoothConnectionManager;
import com.soltavel.colorcontrol.bluetooth.BluetoothController;
import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;

public class GlobalState extends Application {
	/**
	 * Static, so the instance lasts as long as the process, not just one Activity.
	 */
	private static DatabaseHelper databaseHelper;
	private static BluetoothConnectionManager bluetoothConnectionManager;
	private static BluetoothLEController bluetoothLEController;
	private static BluetoothController bluetoothController;
	
	
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(GlobalState.this);
		}
				
		return databaseHelper;
	}
	
	public BluetoothConnectionManager getBluetoothConnectionManager() {
		if (bluetoothConnectionManager == null) {
			bluetoothConnectionManager = new BluetoothConnectionManager();
		}
		
		return bluetoothConnectionManager;
	}
	
	public BluetoothLEController getBluetoothLEController() {
		if (bluetoothLEController == null) {
			bluetoothLEController = new BluetoothLEController(this);
		}
		
		return bluetoothLEController;
	}

	public BluetoothController getBluetoothController() {
		if (bluetoothController == null) {
			bluetoothController = new BluetoothController(this);
		}

		return bluetoothController;
	}
	
	// Load a copy of the database so that we can have a fresh copy again
	public void reloadDatabase() {
		// Replaces the shared helper; callers still holding the old instance keep using it.
		databaseHelper = new DatabaseHelper(GlobalState.this);
	}
}
