package com.welrenor.indian.railway;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown adapter backed by its own list, which is replaced by the train lookup's results on each
 * filter pass.
 */
public class TrainSuggestionAdapter extends ArrayAdapter<String> {

    protected static final String TAG = "SuggestionAdapter";
    private List<String> suggestions;

    public TrainSuggestionAdapter(Activity context, String nameFilter) {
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
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // performFiltering runs on the Filter's worker thread, so the blocking network
                // call stays off the UI thread.
                TrainJsonParse parser = new TrainJsonParse();
                // A null constraint returns empty results, which publishResults treats as nothing
                // to show.
                if (constraint != null) {

                    List<TrainSuggestGetSet> autoSuggestList = parser.getParseJsonWCF(constraint.toString());

                    // A new list holds only the latest query's matches; it replaces the shown
                    // one in publishResults, on the UI thread.
                    List<String> found = new ArrayList<String>();
                    for (int i = 0; i < autoSuggestList.size(); i++) {
                        found.add(autoSuggestList.get(i).getName());
                    }

                    // Assign the data to the FilterResults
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
                // Zero results invalidate the data so the dropdown hides rather than showing stale
                // rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }
}
