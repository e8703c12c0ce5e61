package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

/**
 * Collects a station and a number of hours, then passes them to TableTrainArrivals as string
 * extras.
 */
public class TrainArrivals extends AppCompatActivity {

    AutoCompleteTextView station;
    EditText hours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_arrivals);

        station = findViewById(R.id.station);
        StationSuggestionAdapter adapter = new StationSuggestionAdapter(this, station.getText().toString());
        station.setAdapter(adapter);

        hours = findViewById(R.id.hours);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the text before the first space of the station field, so "NDLS - New Delhi" sends
     * "NDLS".
     */
    public void doTrainArrivals(View view) {
        String Station = station.getText().toString().split(" ")[0];
        String Hours = hours.getText().toString();
        Intent intent = new Intent(this, TableTrainArrivals.class);
        intent.putExtra("Station", Station);
        intent.putExtra("Hours", Hours);
        startActivity(intent);
    }
}
