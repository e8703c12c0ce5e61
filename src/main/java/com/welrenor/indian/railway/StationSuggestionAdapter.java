/*
 * Feeds station suggestions to an AutoCompleteTextView. The filter's performFiltering, which
 * Android runs off the main thread, asks StationJsonParse for matches to the typed text and keeps
 * their display names. publishResults then swaps those names into the list that getCount and
 * getItem read, instead of ArrayAdapter's own storage.
 */
package com.welrenor.indian.railway;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class StationSuggestionAdapter extends ArrayAdapter<String> {
    protected static final String TAG = "StationSuggestionAdapter";
    private List<String> suggestions;

    public StationSuggestionAdapter(Activity context, String nameFilter) {
        // The superclass list stays empty; rows come only from the suggestions field.
        super(context, android.R.layout.simple_dropdown_item_1line);
        suggestions = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int index) {
        return suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                StationJsonParse parser = new StationJsonParse();
                // A null constraint leaves values null and count zero, so publishResults keeps the
                // old list and invalidates the view.
                if (constraint != null) {
                    List<StarionSuggestGetSet> autoSuggestList = parser.getParseJsonWCF(constraint.toString());
                    List<String> found = new ArrayList<String>();
                    for (int i = 0; i < autoSuggestList.size(); i++) {
                        // Only the name of each entry is kept for display.
                        found.add(autoSuggestList.get(i).getName());

                    }

                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    suggestions = (List<String>) results.values;
                }
                // A nonzero count redraws the dropdown with the new rows, and zero marks its data
                // as invalid.
                if (results != null && results.count > 0) {

                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };

        return nameFilter;
    }
}
