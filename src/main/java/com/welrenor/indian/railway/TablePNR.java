/*
 * Shows the status of one PNR booking. onCreate reads the PNR number extra, builds a status URL
 * and starts CheckConnection. That task fetches the reply on a worker thread and stores each piece
 * of it in string fields. onPostExecute then copies those fields into eight TextViews on the UI
 * thread. A banner ad is loaded into the layout's AdView at the end of onCreate.
 */
package com.welrenor.indian.railway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablePNR extends AppCompatActivity {

    /**
     * BOOK and CURRENT start as empty strings because they are built up by appending once per
     * passenger. The other fields are each assigned once and stay null until parsing reaches them.
     */
    String NAME, PNR, CLAS, FROM, TO, DAY, BOOK="", CURRENT="";

    TextView pnr, name, day, from, to, clas, book, current;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_pnr);

        pnr = findViewById(R.id.PNRno);
        name = findViewById(R.id.trainNmno);
        day = findViewById(R.id.dayob);
        from = findViewById(R.id.from);
        to = findViewById(R.id.to);
        clas = findViewById(R.id.cls);
        book = findViewById(R.id.bstatus);
        current = findViewById(R.id.cstatus);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            String pno = bundle.getString("No");

            // For example, No=1234567890 gives ".../pnr-status/pnr/1234567890/apikey/<key>/". The
            // base comes from the railway.api system property when it is set.
            new CheckConnection().execute(
                    System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "pnr-status/pnr/" + pno
                            + "/apikey/" + getString(R.string.key_id)
                            + "/"
            );

        } else {
            // Without extras no task runs, so the TextViews keep their layout text.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        MobileAds.initialize(this, getString(R.string.app_id));

        mAdView = findViewById(R.id.adView);
        // The test-device entry makes requests from the listed device receive test ads instead of
        // live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);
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

    /**
     * The String result is always null; the parsed values travel through the activity's fields.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(TablePNR.this, "Data Loading...", Toast.LENGTH_LONG).show();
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
                // Only the first line of the body is kept, so the JSON reply is expected on one
                // line.
                chunk = r.readLine();
                r.close();

            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TablePNR.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // The finally block still disconnects after this return. onPostExecute then shows
                // the fields unset.
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                JSONObject obj = new JSONObject(chunk);

                // Fields are filled in the order written below. A JSONException stops at the
                // failing key, so the fields before it keep their values and the later ones stay
                // null.
                JSONObject temp = obj.getJSONObject("boarding_point");
                // Station text is "code | name", for example code "ABC" and name "Alpha" give "ABC
                // | Alpha".
                FROM = temp.getString("code") + " | " + temp.getString("name");

                JSONArray arr = obj.getJSONArray("passengers");
                for (int i=0; i<arr.length(); i++) {

                    JSONObject passenger = arr.getJSONObject(i);

                    // Each passenger adds a leading newline. Two passengers with statuses S1 and
                    // S2 give "\nS1\nS2", one per line with an empty first line. No passengers
                    // leaves "".
                    CURRENT += "\n" + passenger.getString("current_status");
                    BOOK += "\n" + passenger.getString("booking_status");

                }

                temp = obj.getJSONObject("journey_class");
                CLAS = temp.getString("code");

                DAY = obj.getString("doj");

                temp = obj.getJSONObject("to_station");
                TO = temp.getString("code") + " | " + temp.getString("name");

                temp = obj.getJSONObject("train");
                // Train text is "number - name", for example "12345 - Express".
                NAME = temp.getString("number") + " - " + temp.getString("name");

                PNR = obj.getString("pnr");

            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // The worker thread has no Looper for a Toast, so the message is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TablePNR.this,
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

            // This runs on the UI thread after doInBackground. String.valueOf shows any field
            // still null as the text "null".
            from.setText(String.valueOf(FROM));
            book.setText(String.valueOf(BOOK));
            current.setText(String.valueOf(CURRENT));
            clas.setText(String.valueOf(CLAS));
            day.setText(String.valueOf(DAY));
            to.setText(String.valueOf(TO));
            name.setText(String.valueOf(NAME));
            pnr.setText(String.valueOf(PNR));

        }
    }
}
