package com.soltavel.colorcontrol;

import android.graphics.drawable.Drawable;

/**
 * An object which holds various parameters for UI and actions from the main
 * menu
 */
public class LumenMenuItem {
	/** Holds the title associated with the LumenMenuItem */
	public String title;
	
	/** Holds the image associated with the LumenMenuItem */
	public Drawable image;	

	
	/** 
	 * Parameterized Constructor
	 * 
	 * @param title The String of which the Menu item is labeled
	 * @param image The Picture associated with the Menu item
	 * 
	 */
	public LumenMenuItem(String title, Drawable image) {
		// Both fields are public and can be changed after construction. The adapter reads them
		// again each time a cell is drawn.
		this.title = title;
		this.image = image;

	}
}
