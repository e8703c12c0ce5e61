/*
 * Binds rows of string maps to a list layout through SimpleAdapter, then adjusts each row. A radio
 * button is turned on only when the row's "livebtn" value is "true", and tapping the row's code
 * view shows a short message built from its "hasarrived" value. The constructor keeps the same
 * list the superclass binds from, so both read one row per position.
 */
package com.welrenor.indian.railway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialAdapter extends SimpleAdapter {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    LayoutInflater inflator;


    public SpecialAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.arrayList = data;
        this.inflator = LayoutInflater.from(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The superclass fills the views named in the from and to arrays; the row layout must also
        // contain the livebtn and code views.
        View view = super.getView(position, convertView, parent);
        RadioButton radioButton = view.findViewById(R.id.livebtn);
        TextView code = view.findViewById(R.id.code);

        // Every row map must hold a "livebtn" entry or this line throws; only the exact string
        // "true" enables and checks the button, and any other value resets a reused view.
        if (arrayList.get(position).get("livebtn").equals("true")) {
            radioButton.setEnabled(true);
            radioButton.setChecked(true);
        } else {
            radioButton.setEnabled(false);
            radioButton.setChecked(false);
        }

        // A fresh listener is set on each bind because rows are reused, and the captured position
        // keeps the message tied to the row now shown; a value of "yes" would show "FyesL".
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = arrayList.get(position).get("hasarrived");
                Toast.makeText(context, "F" + status + "L", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
