package com.soltavel.colorcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Adapter to manage the ListView to ensure that its
 * Cells are properly displaying the text and pictures of
 * each of the menu items listed within
 */
public class MenuListViewAdapter extends ArrayAdapter<LumenMenuItem> {
	/**
	 * Supplied by the caller and used to inflate new cells. It is not taken from the context.
	 */
	private LayoutInflater mInflater;
	
	/** Holds all menu items within the list of the ListView */
	ArrayList<LumenMenuItem> lumenItems;

	/**
	 * Parameterized Constructor
	 * 
	 * @param mInflater The Inflater associated with the ListView
	 * @param context The context, in this case, it is the Activity
	 * @param textViewResourceId The resource ID passed on to the ArrayAdapter
	 * @param lumenItems The List of Items storing each item within MenuListView
	 */
	public MenuListViewAdapter(LayoutInflater mInflater, Context context, int textViewResourceId, ArrayList<LumenMenuItem> lumenItems) {
		super(context, textViewResourceId, lumenItems);
		
		this.mInflater = mInflater;
		
		// This is the same list given to ArrayAdapter, so position indexes match the adapter's
		// count.
		this.lumenItems = lumenItems;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell still shows its old content. Both the image and the title are set below
		// on every call so no stale values remain.
		if (convertView == null) {
			// If no cell exists yet, we need to create one
			convertView = mInflater.inflate(R.layout.activity_listview_menu_cell, null);
		}
		
		LumenMenuItem lumenItem = lumenItems.get(position);
		
		ImageView favImageView = (ImageView)convertView.findViewById(R.id.imageView1); 
		favImageView.setImageDrawable(lumenItem.image);
		
		TextView nameTextView = (TextView)convertView.findViewById(R.id.textView1);
		nameTextView.setText(lumenItem.title);

		return convertView;
		
	}
}
