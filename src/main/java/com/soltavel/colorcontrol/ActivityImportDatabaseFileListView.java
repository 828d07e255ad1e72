/*
 * Lets the user browse external storage and import either a comma-separated list of lights (.txt
 * or .csv) or a whole database file (.db). onCreate first restores the database from a stream
 * shared with the activity, if there is one. It then lists the storage root through fill, but only
 * when storage is mounted. Tapping a row either lists that folder again through fill or hands the
 * file path to onFileClick, which picks the import by extension. After every restore or import,
 * globalState.reloadDatabase is called so later database calls see the new data.
 */
package com.soltavel.colorcontrol;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.adapters.FileArrayAdapter;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.dataobjects.Option;
import com.soltavel.colorcontrol.tutorial.Welcome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityImportDatabaseFileListView extends ListActivity {
	private File currentDir;
	private FileArrayAdapter adapter;
	private static DatabaseHelper databaseHelper;
	private GlobalState globalState;
	final int DIALOG_TAGEDIT = 0;
	/**
	 * Folders and files are gathered separately, each sorted by Option's own ordering, then joined
	 * so all folders come first. If listFiles returns null, the for-each throws, the empty catch
	 * swallows it, and only the ".." row is shown.
	 */
	private void fill(File f) {
		File[] dirs = f.listFiles();
		List<Option> dir = new ArrayList<Option>();
		List<Option> fls = new ArrayList<Option>();
		try {
			for (File ff : dirs) {
				if (ff.isDirectory())
					dir.add(new Option(ff.getName(), "Folder", ff
							.getAbsolutePath()));
				else {
					fls.add(new Option(ff.getName(), "File Size: "
							+ ff.length(), ff.getAbsolutePath()));
				}
			}
		} catch (Exception e) {

		}
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// The ".." row goes at position 0 in every folder except one named "sdcard" (any case).
		// Its "Parent Directory" data is what onListItemClick matches to navigate upward.
		if (!f.getName().equalsIgnoreCase("sdcard")) {
			dir.add(0, new Option("..", "Parent Directory", f.getParent()));
		}
		adapter = new FileArrayAdapter(ActivityImportDatabaseFileListView.this, R.layout.file_view, dir);
		this.setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDatabaseHelper();
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent receivedIntent = getIntent();
		String receivedAction = receivedIntent.getAction();
		String receivedType = receivedIntent.getType();
		// Only an ACTION_SEND whose type is exactly application/octet-stream triggers a restore
		// from the EXTRA_STREAM URI; the file browser still opens afterwards.
		if (Intent.ACTION_SEND.equals(receivedAction) && receivedType != null) {
			if ("application/octet-stream".equals(receivedType)) {
				Uri fileURI = (Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
				loadDatabaseFromURI(fileURI);
			}
		}
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
			Log.d("Import", Environment.getExternalStorageDirectory().getPath());
		}
		if(mExternalStorageAvailable){
			currentDir = new File(Environment.getExternalStorageDirectory().getPath());
			fill(currentDir);
		}
	}
	
	private void loadDatabaseFromURI(Uri databaseUri){
		boolean didRestoreWork = DatabaseBackup.restoreDbFromUri(databaseUri, ActivityImportDatabaseFileListView.this);
		if (didRestoreWork) {
			Toast.makeText(getApplicationContext(), "Restored database!", Toast.LENGTH_SHORT).show();
			
		}
		// The reload runs even when the restore failed, and databaseHelper is fetched again so
		// this activity uses the reloaded helper.
		globalState.reloadDatabase();
		databaseHelper = globalState.getDatabaseHelper();
	}
	
	private void onFileClick(String filePath) {

		int dotIndex = filePath.lastIndexOf(".");
		// The extension is taken from the last dot in the whole path, e.g. "/sdcard/lights.csv"
		// gives ".csv". A path with no dot gives "" and falls through to the unsupported-type
		// toast.
		String fileExtension = dotIndex >= 0 ? filePath.substring(dotIndex) : "";
		if (fileExtension.equalsIgnoreCase(".txt") || fileExtension.equalsIgnoreCase(".csv")){
			try {
				FileInputStream fstream = new FileInputStream(filePath);
		    	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		    	String strLine;
		    	//Read File Line By Line
		    	strLine = br.readLine();//ignore header
		    	String delims = ",";
		    	int addedLightCount = 0;
		    	int addressInvalidCount = 0;
		    	while ((strLine = br.readLine()) != null)   {
		    		// A line such as "Porch,<address>" gives name "Porch" and the address. Any
		    		// columns after the second are ignored.
		    		String[] tokens = strLine.split(delims);
		    		// skip lines without a name and an address column
		    		if (tokens.length < 2) {
		    			continue;
		    		}
		    		String name = tokens[0];
		    		String address = tokens[1];
		    		// Rows with an empty name or address are skipped without being counted as
		    		// invalid.
		    		if (name.length() > 0 && address.length() > 0){
		    			if(address.matches(Light.addressPattern)){
		    				Light newLight = new Light(-1, name, address, 0, 0, 0);
		    				// A light is added only if both its address and its name are not
		    				// already in the database; duplicates are skipped silently and appear
		    				// in neither count.
		    				if (databaseHelper.databaseHelperLight.isLightAddressUnique(newLight.address) && databaseHelper.databaseHelperLight.isLightNameUnique(newLight.name)){
		    					Light light = new Light(-1, name, address, 0, 0, 0);
					    		databaseHelper.databaseHelperLight.addLight(light);
					    		addedLightCount++;
		    				}	
		    			}else{
		    				addressInvalidCount++;
		    			}
		    		}
		    	}
		    	//Close the input stream
		    	br.close();
		    	globalState.reloadDatabase();
		    	Toast.makeText(getApplicationContext(), "Added " + addedLightCount + " new lights to the database. " + ((addressInvalidCount > 0) ? "Invalid Addresses: " + addressInvalidCount : ""), Toast.LENGTH_SHORT).show();
		    }catch (Exception e){//Catch exception if any
		    	e.printStackTrace();
		    }
			
		}else if (fileExtension.equalsIgnoreCase(".db")){
			boolean didRestoreWork = DatabaseBackup.restoreDb(new File(filePath), ActivityImportDatabaseFileListView.this);
			if (didRestoreWork) {
				Toast.makeText(getApplicationContext(), "Restored database!", Toast.LENGTH_SHORT).show();
			}
			globalState.reloadDatabase();
			// IMPORT_SUCCESSFUL is set and the activity finishes whatever didRestoreWork returned;
			// only the toast depends on it.
			setResult(Welcome.IMPORT_SUCCESSFUL);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Incompatable file type: " + fileExtension, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Option o = adapter.getItem(position);
		// Navigation is decided by the row's data text. File rows carry "File Size: ..." and so go
		// to onFileClick.
		if (o.getData().equalsIgnoreCase("folder")
				|| o.getData().equalsIgnoreCase("parent directory")) {
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else {
			onFileClick(o.getPath());
		}
	}
}
