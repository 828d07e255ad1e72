/*
 * Renders the lights of a preset while the preset is sent out, one row per LightInPreset with the
 * light's name, a colour swatch and a status marker. The caller sets currentSendingRow to the
 * position being sent. Each getView then marks that row with a progress bar, rows whose
 * sceneHasBeenSet is true with a success icon, and every other row with a failure icon.
 * setCurrentSendingRow does not redraw anything, so a row picks up the new value only the next
 * time it is drawn.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.ColorPreviewCreator;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

public class LightInPresetListAdapter extends ArrayAdapter<LightInPreset> {

    Context mContext;
    int layoutResourceId;
    /**
     * Position of the row being sent; a value matching no position, such as -1, leaves every row
     * to the sceneHasBeenSet test.
     */
    int currentSendingRow;
    private final ArrayList<LightInPreset> lightList;

    public LightInPresetListAdapter(Context mContext, int layoutResourceId, ArrayList<LightInPreset> lightList, int currentSendingRow) {

        super(mContext, layoutResourceId, lightList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.lightList = lightList;
        this.currentSendingRow = currentSendingRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        LightInPreset lightInPreset = lightList.get(position);

        TextView lightNameTxtView = (TextView) row.findViewById(R.id.textView_name);
        lightNameTxtView.setText(lightInPreset.lightRef.name);

        FrameLayout layout = (FrameLayout) row.findViewById(R.id.colorcanvas);
        // A recycled row still holds the swatch of the light it showed before.
        layout.removeAllViews();

        ColorPreviewCreator l;

        //Make it white if all colors are off
        if (lightInPreset.red == 0 && lightInPreset.green == 0 && lightInPreset.blue == 0) {
            // The white channel is dropped here. Example: red, green and blue 0 with white 500
            // falls into this branch and is drawn as (1023, 1023, 1023, 0).
            l = new ColorPreviewCreator(mContext, 1023, 1023, 1023, 0, 100);
        } else {
            // Only this branch passes the light's own white value.
            l = new ColorPreviewCreator(mContext, lightInPreset.red, lightInPreset.green, lightInPreset.blue, lightInPreset.white, 100);
        }

        layout.addView(l);

        //Set success, fail or active icon and the font color of the name
        setIconAndFontColor(row, position, lightNameTxtView);

        return row;
    }

    /**
     * Sets every indicator and the text colour on each call, so a recycled row carries no state
     * from another position. The row being sent wins over sceneHasBeenSet: a row that is both
     * shows the progress bar.
     */
    private void setIconAndFontColor(View row, int position, TextView lightNameTxtView) {

        LightInPreset currentLight = lightList.get(position);

        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.activeProgressBar);
        ImageView successIcon = (ImageView) row.findViewById(R.id.completeIcon);
        ImageView failureIcon = (ImageView) row.findViewById(R.id.failedIcon);

        //Default to the failed state
        progressBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        failureIcon.setVisibility(View.VISIBLE);
        // Accent text goes with the failure icon; the branches below replace it with white while
        // sending or main colour on success.
        lightNameTxtView.setTextColor(mContext.getResources().getColor(R.color.accent));

        if (position == currentSendingRow) {
            progressBar.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (currentLight.sceneHasBeenSet) {
            progressBar.setVisibility(View.GONE);
            successIcon.setVisibility(View.VISIBLE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(mContext.getResources().getColor(R.color.main));
        }
    }

    /**
     * Read by callers that step through the rows.
     */
    public int getCurrentSendingRow() {
        return currentSendingRow;
    }

    /**
     * The new row shows only after the list is redrawn.
     */
    public void setCurrentSendingRow(int currentSendingRow) {
        this.currentSendingRow = currentSendingRow;
    }
}
