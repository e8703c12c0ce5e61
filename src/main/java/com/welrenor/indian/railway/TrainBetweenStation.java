/*
 * Form screen that collects source and destination stations, with suggestion lists, and a travel
 * date, then opens TableTrainBetweenStation with them as extras; a banner ad is also loaded.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class TrainBetweenStation extends AppCompatActivity {

    AutoCompleteTextView dest, sour;
    EditText date;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_between_station);

        dest = findViewById(R.id.dest);
        sour = findViewById(R.id.sour);
        date = findViewById(R.id.date);

        // Each field gets its own StationSuggestionAdapter instance, given the field's text as it
        // is when the screen is created.
        StationSuggestionAdapter adapter = new StationSuggestionAdapter(this, dest.getText().toString());
        dest.setAdapter(adapter);
        StationSuggestionAdapter adapter2 = new StationSuggestionAdapter(this, sour.getText().toString());
        sour.setAdapter(adapter2);

        // The date picker opens when the field gains focus, not on every tap, so tapping an
        // already focused field does not reopen it; the dialog is handed the field's view.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DateDialog newFragment = new DateDialog(v);
                    newFragment.show(getFragmentManager().beginTransaction(), "DatePicker");

                }
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        MobileAds.initialize(this, getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the text before the first space is sent, so "ABC Some Station" gives ABC and an empty
     * field gives an empty string. The Dest, Sour and Date keys must match those
     * TableTrainBetweenStation reads.
     */
    public void doTrainBstation(View view) {
        String Dest = dest.getText().toString().split(" ")[0];
        String Sour = sour.getText().toString().split(" ")[0];
        String Date = date.getText().toString();
        Intent intent = new Intent(this, TableTrainBetweenStation.class);
        intent.putExtra("Dest", Dest);
        intent.putExtra("Sour", Sour);
        intent.putExtra("Date", Date);
        startActivity(intent);
    }

    /**
     * Swaps the full texts of the two station fields; the date is left as it is.
     */
    public void toSwap(View view) {
        String Dest = String.valueOf(dest.getText());
        String Sour = String.valueOf(sour.getText());
        sour.setText(Dest);
        dest.setText(Sour);
    }
}
