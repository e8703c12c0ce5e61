/*
 * Shows a date field that opens a picker dialog when it gains focus, and a search action that
 * starts TableCancelledTrains with the typed date as the "Date" extra. When this screen is itself
 * opened with extras, it toasts the "Error" extra as an error code, which is how a failed lookup
 * comes back to the user. The action bar gets an Up arrow that finishes the screen.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Collects a date and passes it to TableCancelledTrains, which sends a failed answer's code back
 * here in the "Error" extra.
 */
public class CancelledTrains extends AppCompatActivity {

    EditText date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled_trains);

        date = findViewById(R.id.date);
        // A DateDialog opens every time the date field gains focus, not on every tap.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DateDialog newFragment = new DateDialog(v);
                    newFragment.show(getFragmentManager().beginTransaction(), "DatePicker");
                }
            }
        });

        // Any extras at all trigger the toast; a launch whose extras lack the "Error" key shows
        // "Error code: null", since getString gives null for a missing key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Toast.makeText(this, "Error code: " + extras.getString("Error"), Toast.LENGTH_LONG).show();
        }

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
     * The field's text is sent as typed, with no check, so an empty field sends an empty "Date".
     */
    public void doCancelledTrains(View view) {
        String Date = date.getText().toString();
        Intent intent = new Intent(this, TableCancelledTrains.class);
        intent.putExtra("Date", Date);
        startActivity(intent);
    }
}
