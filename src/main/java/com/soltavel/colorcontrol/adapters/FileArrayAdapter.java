/*
 * Shows Option entries as two-line rows, with the name in TextView01 and the data in TextView02 of
 * the layout id handed to the constructor. A recycled row is reused when the list offers one.
 * getItem reads the same list that getView draws from.
 */
package com.soltavel.colorcontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.dataobjects.Option;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {

    private final Context context;
    private final List<Option> items;
    private final int id;

    public FileArrayAdapter(Context context, int textViewResourceId,
                          List<Option> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        id = textViewResourceId;
        items = objects;
    }
    @Override
    public Option getItem(int i)
     {return items.get(i);}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params from the XML are not applied
            // against the list.
            v = vi.inflate(id, null);
        }

        final Option o = items.get(position);
        // A null entry leaves the row untouched, so a recycled row keeps the text of the item it
        // showed before.
        if (o != null) {
            TextView t1 = (TextView) v.findViewById(R.id.TextView01);
            TextView t2 = (TextView) v.findViewById(R.id.TextView02);
            // Either text view may be absent from the layout; each is filled only when found.
            if (t1!=null)
                t1.setText(o.getName());
            if(t2!=null)
                t2.setText(o.getData());
        }
        return v;
    }

}
