/*
 * Builds list rows for saved favorites, each with the favorite's name in textView_name and a
 * colour swatch in the colorcanvas frame. getView reuses a recycled row when one is offered,
 * clears the old swatch, then adds a fresh ColorPreviewCreator built from the favorite's red,
 * green and blue. The context must be an Activity, because its layout inflater builds new rows.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltavel.colorcontrol.ColorPreviewCreator;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Favorite;

import java.util.ArrayList;

public class FavoriteListViewAdapter extends ArrayAdapter<Favorite> {

    Context mContext;
    int layoutResourceId;
    private final ArrayList<Favorite> list;

    public FavoriteListViewAdapter(Context mContext, int layoutResourceId, ArrayList<Favorite> list) {

        super(mContext, layoutResourceId, list);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null) {
            // The cast fails for any context that is not an Activity.
            LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        Favorite favorite = list.get(position);

        TextView favoriteNameTxtView = (TextView) row.findViewById(R.id.textView_name);
        favoriteNameTxtView.setText(favorite.name);

        FrameLayout layout = (FrameLayout) row.findViewById(R.id.colorcanvas);
        // A recycled row still holds the swatch of the favorite it showed before.
        layout.removeAllViews();

        ColorPreviewCreator l;

        //Make it white if all colors are off
        if (favorite.red == 0 && favorite.green == 0 && favorite.blue == 0) {
            // Example: a favorite of (0, 0, 0) is drawn with 1023 for each of red, green and blue,
            // while (0, 0, 5) keeps its own values.
            l = new ColorPreviewCreator(mContext, 1023, 1023, 1023, 0, 100);
        } else {
            // The fourth argument is 0 in both branches, so a favorite's swatch depends only on
            // red, green and blue.
            l = new ColorPreviewCreator(mContext, favorite.red, favorite.green, favorite.blue, 0, 100);
        }

        layout.addView(l);

        return row;
    }
}
