/*
 * Builds the form for a train number and a journey date, with train suggestions on the number
 * field and a date picker dialog on the date field. doLiveTrain sends the two texts to
 * TableLiveTrain under the extras "No" and "Date".
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

/**
 * Collects a train and a date, then passes them to TableLiveTrain as string extras.
 */
public class LiveTrain extends AppCompatActivity {

    AutoCompleteTextView trainNumber;
    EditText date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train);

        trainNumber = findViewById(R.id.noTrn);
        // The adapter gets the field's text once, at creation, before the user has typed anything.
        TrainSuggestionAdapter adapter = new TrainSuggestionAdapter(this, trainNumber.getText().toString());
        trainNumber.setAdapter(adapter);

        date = findViewById(R.id.date);
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the dialog, so tapping the field again while it already
                // has focus opens nothing.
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
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen, and the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the text before the first space of the train field, so "12951 - Mumbai Rajdhani"
     * sends "12951".
     */
    public void doLiveTrain(View view) {
        // An empty field splits into one empty string, so "" is sent as the train number rather
        // than an exception being thrown.
        String No = trainNumber.getText().toString().split(" ")[0];
        String Date = date.getText().toString();
        Intent intent = new Intent(this, TableLiveTrain.class);
        intent.putExtra("No", No);
        intent.putExtra("Date", Date);
        startActivity(intent);
    }
}
