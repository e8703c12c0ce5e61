/*
 * Collects a fare query on screen and starts TableFareEnquiry with it. onCreate wires train and
 * station suggestion adapters into the text fields, fills both spinners, opens a date picker when
 * the date field gains focus, and loads a banner ad. Spinner picks go through onItemSelected,
 * which turns the shown label into a short code kept in preferenceCode or quotaCode. doTrainFare
 * later reads those two fields together with the text fields, so the codes hold whatever was last
 * selected.
 */
package com.welrenor.indian.railway;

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

public class TrainFareEnquiry extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    AutoCompleteTextView trainNumber, dest, sour;
    EditText date;
    Spinner preferenceSpinner, quotaSpinner;
    /**
     * Both codes start empty and stay empty until a listed label is selected, so a query can carry
     * empty class or quota values.
     */
    String preferenceCode = "", quotaCode = "";
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_fare_enquiry);
        trainNumber = findViewById(R.id.noTrn);
        TrainSuggestionAdapter trainAdapter = new TrainSuggestionAdapter(this, trainNumber.getText().toString());
        trainNumber.setAdapter(trainAdapter);
        dest = findViewById(R.id.dest);
        StationSuggestionAdapter adapter1 = new StationSuggestionAdapter(this, dest.getText().toString());
        dest.setAdapter(adapter1);
        sour = findViewById(R.id.sour);
        StationSuggestionAdapter adapter = new StationSuggestionAdapter(this, sour.getText().toString());
        sour.setAdapter(adapter);
        date = findViewById(R.id.date);
        preferenceSpinner = findViewById(R.id.pref);
        quotaSpinner = findViewById(R.id.quota);
        preferenceSpinner.setOnItemSelectedListener(this);
        quotaSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> preference_array = ArrayAdapter.createFromResource(this, R.array.pref_array, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> quota_array = ArrayAdapter.createFromResource(this, R.array.quota_array, android.R.layout.simple_spinner_item);
        preference_array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quota_array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferenceSpinner.setAdapter(preference_array);
        quotaSpinner.setAdapter(quota_array);
        // The picker opens on focus gain rather than on click, and the field itself is handed to
        // the dialog.
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                if (focused) {
                    DateDialog newFragment = new DateDialog(v);
                    newFragment.show(getFragmentManager().beginTransaction(), "DatePicker");
                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The ads SDK is initialised before the first request is built and loaded into the banner.
        MobileAds.initialize(this, getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both spinners share this listener, and their label sets do not overlap, so one switch serves
     * both: class labels set preferenceCode and quota labels set quotaCode. A label not listed
     * changes neither code.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        String preference = parent.getItemAtPosition(pos).toString();
        switch (preference) {
            case "SLEEPER CLASS":
                preferenceCode = "SL";
                break;
            case "FIRST AC":
                preferenceCode = "1A";
                break;
            case "SECOND AC":
                preferenceCode = "2A";
                break;
            case "THIRD AC":
                preferenceCode = "3A";
                break;
            case "3 AC ECONOMY":
                preferenceCode = "3E";
                break;
            case "CHAIR CAR":
                preferenceCode = "CC";
                break;
            case "FIRST CLASS":
                preferenceCode = "FC";
                break;
            case "SECOND SEATING":
                preferenceCode = "2S";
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
            default:
                break;
        }
    }

    /**
     * Leaving the selection empty keeps the previous codes.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Only the text before the first space of each field is sent. For "12951 - Express" that is
     * "12951". An empty field yields an empty string, and so does a field that starts with a
     * space, since split then puts an empty token first.
     */
    public void doTrainFare(View view) {
        String No = trainNumber.getText().toString().split(" ")[0];
        String Dest = dest.getText().toString().split(" ")[0];
        String Sour = sour.getText().toString().split(" ")[0];
        String Date = date.getText().toString();


        // The extra keys "No", "Dest", "Sour", "Date", "Pref" and "Quota" must match the names
        // that TableFareEnquiry reads.
        Intent intent = new Intent(this, TableFareEnquiry.class);
        intent.putExtra("No", No);
        intent.putExtra("Dest", Dest);
        intent.putExtra("Sour", Sour);
        intent.putExtra("Date", Date);
        intent.putExtra("Pref", preferenceCode);
        intent.putExtra("Quota", quotaCode);
        startActivity(intent);
    }

    /**
     * Both texts are read before either is written, so neither station is lost when the two are
     * exchanged.
     */
    public void toSwap(View view) {

        String Dest = String.valueOf(dest.getText());
        String Sour = String.valueOf(sour.getText());


        sour.setText(Dest);
        dest.setText(Sour);

    }
}
