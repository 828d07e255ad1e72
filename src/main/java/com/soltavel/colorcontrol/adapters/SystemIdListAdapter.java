/*
 * Draws one row per light, showing its name plus a status icon and text color chosen from two
 * shared values: the row now being sent and a map of results per row. getView reuses or inflates
 * the row layout, sets the name, then passes the row to setIconAndFontColor. That method picks one
 * of a progress bar, a complete icon, a failed icon or a default icon. The map and the row index
 * are public and are only read while rows are drawn, so callers who change them must redraw the
 * list for the rows to show the new state.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SystemIdListAdapter extends ArrayAdapter<Light> {

    private Context context;
    private int resource;
    private ArrayList<Light> lightsInView;
    /**
     * Keyed by row position, not by light. true records a success, false a failure, and a missing
     * key means no result yet. The concurrent type lets it be written from a thread other than the
     * one drawing rows.
     */
    public ConcurrentHashMap<Integer,Boolean> correctlySetLights;
    /**
     * Position of the row being sent, or -1 when none, since positions start at 0. It is volatile
     * so a write from another thread is seen by the next draw.
     */
    public volatile int currentSendingRow;

    public SystemIdListAdapter(Context context, ArrayList<Light> lights){
        super(context, R.layout.zone_list_view_item, lights);
        this.context = context;
        resource = R.layout.zone_list_view_item;

        lightsInView = lights;
        correctlySetLights = new ConcurrentHashMap<Integer,Boolean>(lights.size());
        currentSendingRow = -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (rowView == null) {
            // The context must be an Activity or this cast throws. The layout is inflated only
            // when no recycled row is given.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(resource, viewGroup, false);
        }
        Light light = lightsInView.get(i);

        TextView lightName = (TextView) rowView.findViewById(R.id.lightNameTextView);
        lightName.setText(light.name);

        setIconAndFontColor(i, rowView, lightName);

        return rowView;
    }

    /**
     * A recorded result wins over the sending state. Example with currentSendingRow 2 and results
     * {0: true, 1: false}: row 0 gets the complete icon with main text, row 1 the failed icon with
     * main text, row 2 the progress bar with white text, and row 3 the default icon with white
     * text. A row 2 that already had a result would show that result instead.
     */
    private void setIconAndFontColor(int i, View rowView, TextView lightName) {

        ProgressBar activeProgress = (ProgressBar) rowView.findViewById(R.id.activeProgressBar);
        ImageView completeIcon = (ImageView) rowView.findViewById(R.id.completeIcon);
        ImageView failIcon = (ImageView) rowView.findViewById(R.id.failedIcon);
        ImageView defaultIcon = (ImageView) rowView.findViewById(R.id.naIcon);

        // All four icons are set on every call because rows are recycled, and a reused view would
        // otherwise keep another light's icon. The failed icon and accent text set here are
        // replaced by one of the branches below in each case.
        activeProgress.setVisibility(View.GONE);
        completeIcon.setVisibility(View.GONE);
        defaultIcon.setVisibility(View.GONE);
        failIcon.setVisibility(View.VISIBLE);
        lightName.setTextColor(context.getResources().getColor(R.color.accent));

        if (i == currentSendingRow){
            activeProgress.setVisibility(View.VISIBLE);
            completeIcon.setVisibility(View.GONE);
            defaultIcon.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            lightName.setTextColor(context.getResources().getColor(R.color.white));
        }

        if (correctlySetLights.containsKey(i)) {
            if (correctlySetLights.get(i)){
                //ID Worked
                activeProgress.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.GONE);
                completeIcon.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.GONE);
                lightName.setTextColor(context.getResources().getColor(R.color.main));
            }else{
                //ID failed
                activeProgress.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.GONE);
                completeIcon.setVisibility(View.GONE);
                failIcon.setVisibility(View.VISIBLE);
                lightName.setTextColor(context.getResources().getColor(R.color.main));
            }
        }else if (i != currentSendingRow){
            // No result yet and not being sent: the default icon with white text.
            defaultIcon.setVisibility(View.VISIBLE);
            activeProgress.setVisibility(View.GONE);
            completeIcon.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            lightName.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

}
