/*
 * Collects a seat-availability query: a train number and source and destination stations from
 * auto-complete fields, a travel date from a picker dialog, and a class and quota from two
 * spinners. Both spinners report to the one onItemSelected, which turns the chosen label into a
 * short code kept in prefCode or quotaCode. When the button bound to doTrainSeat is pressed, the
 * leading token of each text field, the date and both codes go as extras to TableSeatAvailability.
 * toSwap exchanges source and destination, and a banner ad is loaded at the end of onCreate.
 */
package com.welrenor.indian.railway;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SeatAvailability extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    AutoCompleteTextView trainNumber, dest, sour;
    EditText date;
    Spinner preferenceSpinner, quotaSpinner;
    /**
     * Empty until a spinner reports a selection; an unrecognized label leaves the previous code in
     * place, and whatever is held here is what doTrainSeat sends.
     */
    String prefCode = "", quotaCode = "";

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_availability);

        trainNumber = findViewById(R.id.noTrn);
        trainNumber.setAdapter(new TrainSuggestionAdapter(SeatAvailability.this, trainNumber.getText().toString()));

        dest = findViewById(R.id.dest);
        // Station suggestions are offered as "code - name" text, so picking one fills the field
        // with that text and doTrainSeat later keeps only the part before the first space.
        dest.setAdapter(new StationSuggestionAdapter(SeatAvailability.this, dest.getText().toString()));

        sour = findViewById(R.id.sour);
        sour.setAdapter(new StationSuggestionAdapter(SeatAvailability.this, sour.getText().toString()));

        date = findViewById(R.id.date);

        preferenceSpinner = findViewById(R.id.pref);
        quotaSpinner = findViewById(R.id.quota);

        // One listener serves both spinners and tells them apart only by the label text, so the
        // class and quota arrays must not share a label.
        preferenceSpinner.setOnItemSelectedListener(this);
        quotaSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> prefAdapter = ArrayAdapter.createFromResource(this,
                R.array.pref_array, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> quotaAdapter = ArrayAdapter.createFromResource(this,
                R.array.quota_array, android.R.layout.simple_spinner_item);

        prefAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferenceSpinner.setAdapter(prefAdapter);
        quotaSpinner.setAdapter(quotaAdapter);

        // The picker opens when the date field gains focus, so tapping the field again while it
        // keeps focus does not reopen the dialog.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // DateDialog writes the chosen date back into this field as dd-MM-yyyy text,
                    // which doTrainSeat sends unchanged.
                    DialogFragment newFragment = new DateDialog(v);
                    newFragment.show(getFragmentManager().beginTransaction(), "DatePicker");
                }
            }
        });

        // The action bar can be absent with some themes, hence the null check; the Up arrow
        // enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        MobileAds.initialize(this, getString(R.string.app_id));

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen; without a break the switch ends anyway and the superclass
            // still receives the item.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Map the selected class or quota label to its code
        switch (parent.getItemAtPosition(pos).toString()) {
            case "SLEEPER CLASS":
                prefCode = "SL";
                break;
            case "FIRST AC":
                prefCode = "1A";
                break;
            case "SECOND AC":
                prefCode = "2A";
                break;
            case "THIRD AC":
                prefCode = "3A";
                break;
            case "3 AC ECONOMY":
                prefCode = "3E";
                break;
            case "CHAIR CAR":
                prefCode = "CC";
                break;
            case "FIRST CLASS":
                prefCode = "FC";
                break;
            case "SECOND SEATING":
                prefCode = "2S";
                break;
            case "GENERAL":
                quotaCode = "GN";
                break;
            case "TATKAL":
                quotaCode = "TQ";
                break;
            case "PREMIUM TATKAL":
                quotaCode = "PT";
                break;
            case "LADIES":
                quotaCode = "LD";
                break;
            case "DEFENCE":
                quotaCode = "DF";
                break;
            case "HANDICAPED":
                quotaCode = "HP";
                break;
            case "DUTY PASS":
                quotaCode = "DP";
                break;
            case "PARLIAMENT HOUSE":
                quotaCode = "PH";
                break;
            case "YUVA":
                quotaCode = "YU";
                break;
            case "FOREIGN TOURIST":
                quotaCode = "FT";
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void doTrainSeat(View view) {
        // split(" ")[0] keeps the text before the first space, so "ABC - Some Station" becomes
        // "ABC"; an empty field yields an empty string rather than an error.
        String noTrn = trainNumber.getText().toString().split(" ")[0];
        String noDest = dest.getText().toString().split(" ")[0];
        String noSour = sour.getText().toString().split(" ")[0];
        String Date = date.getText().toString();

        Intent t = new Intent(SeatAvailability.this, TableSeatAvailability.class);
        t.putExtra("No", noTrn);
        t.putExtra("Dest", noDest);
        t.putExtra("Sour", noSour);
        t.putExtra("Date", Date);
        t.putExtra("Pref", prefCode);
        t.putExtra("Quota", quotaCode);
        startActivity(t);
    }

    /**
     * Both texts are copied first so that the second setText does not read a value already
     * overwritten.
     */
    public void toSwap(View v) {
        String dt = String.valueOf(dest.getText());
        String so = String.valueOf(sour.getText());
        sour.setText(dt);
        dest.setText(so);
    }
}
