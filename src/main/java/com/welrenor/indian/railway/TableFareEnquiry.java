/*
 * Shows the fare for one train journey. onCreate reads the trip details from the launching
 * intent's extras, builds a REST URL and starts a CheckConnection task, which fetches and parses
 * the reply on a worker thread. The fare comes back through the RS field, not through the task's
 * result. onPostExecute then copies RS into the inr view on the UI thread. Separately, an
 * interstitial ad is requested and shown a fixed delay after it finishes loading.
 */
package com.welrenor.indian.railway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TableFareEnquiry extends AppCompatActivity {

    /**
     * Fare text written by doInBackground and read by onPostExecute; it stays null when the
     * request or the parsing fails.
     */
    String RS;

    TextView inr;

    private InterstitialAd interstitial;
    private static int AD_TIME_ON = 5000; // This is number of miliseconds to wait to show the ad if it is ready

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_fare_enquiry);

        MobileAds.initialize(this, getString(R.string.app_id));


        inr = findViewById(R.id.rs);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            String trainNo = bundle.getString("No");
            String dest = bundle.getString("Dest");
            String sour = bundle.getString("Sour");
            String date = bundle.getString("Date");
            String pref = bundle.getString("Pref");
            String quota = bundle.getString("Quota");

            // Each extra becomes a path segment and the age is fixed at 18. For example, No=12345,
            // Sour=AB, Dest=CD, Pref=SL and Quota=GN give
            // ".../fare/train/12345/source/AB/dest/CD/age/18/pref/SL/quota/GN/date/<Date>/apikey/<key>/".
            // The base comes from the railway.api system property when it is set.
            new CheckConnection().execute(
                    System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "fare/train/" + trainNo
                            + "/source/" + sour
                            + "/dest/" + dest
                            + "/age/18"
                            + "/pref/" + pref
                            + "/quota/" + quota
                            + "/date/" + date
                            + "/apikey/" + getString(R.string.key_id)
                            + "/"
            );

        } else {
            // No task is started on this path, so inr keeps whatever text the layout gives it.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitial = new InterstitialAd(TableFareEnquiry.this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The Handler binds to the looper of the thread that runs onAdLoaded, so
                // displayInterstitial runs on that thread once AD_TIME_ON has passed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Display the ad after AD_TIME_ON milliseconds
                        displayInterstitial();
                    }
                }, AD_TIME_ON);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing the
        // activity returns to the previous screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void displayInterstitial() {
        // The ad may no longer be ready when the delayed call fires, so show is only called on a
        // loaded ad.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Each return in doInBackground yields null, so the String result is unused and the output
     * travels through RS instead.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the Toast can be
            // shown directly here.
            Toast.makeText(TableFareEnquiry.this, "Data Loading...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... uri) {
            URL url = null;
            try {
                url = new URL(uri[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String chunk = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();

                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                // Only the first line of the body is kept, so the whole JSON reply is expected to
                // arrive on one line.
                chunk = r.readLine();
                r.close();

            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableFareEnquiry.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // The finally block still disconnects after this return, and onPostExecute then
                // runs with RS unset.
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                JSONObject obj = new JSONObject(chunk);

                // "fare" must be a top-level key of the reply; if it is missing, JSONException is
                // thrown and caught below, leaving RS null.
                RS = obj.getString("fare");

            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // doInBackground runs on a worker thread without a Looper, so the Toast is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableFareEnquiry.this,
                                "Data parsing error.", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs on the UI thread after doInBackground. String.valueOf turns a null RS into
            // the literal text "null".
            inr.setText(String.valueOf(RS));
        }
    }
}
