/*
 * Offers train suggestions in one autocomplete field and, on search, starts TableTrainRoute with
 * the train number as the "No" extra; the action bar's Up arrow finishes the screen.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Collects a train and passes its number to TableTrainRoute as the "No" extra.
 */
public class TrainRoute extends AppCompatActivity {

    AutoCompleteTextView trainNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_route);

        trainNumber = findViewById(R.id.noTrn);
        // The text passed here is read once, when the screen is created; as the user types, the
        // field hands its later text to the adapter's filter.
        TrainSuggestionAdapter adapter = new TrainSuggestionAdapter(this, trainNumber.getText().toString());
        trainNumber.setAdapter(adapter);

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
     * Keeps the text before the first space of the train field, so "12951 - Mumbai Rajdhani"
     * sends "12951".
     */
    public void doTrainRoute(View view) {
        // Text with no space passes whole; an empty field gives an empty string, since splitting
        // "" yields one empty element, and a leading space also gives an empty string.
        String No = trainNumber.getText().toString().split(" ")[0];
        Intent intent = new Intent(this, TableTrainRoute.class);
        intent.putExtra("No", No);
        startActivity(intent);
    }
}
