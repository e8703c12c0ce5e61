/*
 * Shows seat availability for a train between two stations in a given class and quota. onCreate
 * builds a check-seat URL from six intent extras and starts CheckConnection. That task parses the
 * reply into five header strings and a list of per-date statuses in trainList. onPostExecute sets
 * the header TextViews and binds trainList to the list view through a SimpleAdapter. An
 * interstitial ad is loaded alongside and shown a fixed delay after it loads.
 */
package com.welrenor.indian.railway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableSeatAvailability extends AppCompatActivity {

    private ListView listView;

    /**
     * Header views; each is filled from the String field of the same name in capitals, such as
     * Name from NAME.
     */
    TextView Name, Clas, Sour, Quota, Dest;
    String NAME, DEST, SOUR, CLAS, QUOTA;

    /**
     * One map per availability date, holding the keys "adate" and "avail". It is filled on the
     * worker thread and bound to the list on the UI thread.
     */
    ArrayList<HashMap<String, String>> trainList;

    private InterstitialAd interstitial;
    private static int AD_TIME_ON = 5000; // This is number of miliseconds to wait to show the ad if it is ready

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_seat_availability);

        MobileAds.initialize(this, getString(R.string.app_id));


        Name = findViewById(R.id.name);
        Clas = findViewById(R.id.clas);
        Quota = findViewById(R.id.quota);
        Sour = findViewById(R.id.sour);
        Dest = findViewById(R.id.dest);

        trainList = new ArrayList<>();
        listView = findViewById(R.id.list);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            String trainNo = bundle.getString("No");
            String dest = bundle.getString("Dest");
            String sour = bundle.getString("Sour");
            String date = bundle.getString("Date");
            String pref = bundle.getString("Pref");
            String quota = bundle.getString("Quota");

            // The path order here is date, then pref, then quota, unlike the fare URL. For
            // example, No=12345, Sour=AB, Dest=CD, Pref=SL and Quota=GN give
            // ".../check-seat/train/12345/source/AB/dest/CD/date/<Date>/pref/SL/quota/GN/apikey/<key>/".
            new CheckConnection().execute(
                    System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "check-seat/train/" + trainNo
                            + "/source/" + sour
                            + "/dest/" + dest
                            + "/date/" + date
                            + "/pref/" + pref
                            + "/quota/" + quota
                            + "/apikey/" + getString(R.string.key_id)
                            + "/"
            );

        } else {
            // Without extras no task runs, so neither the headers nor the list are filled.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }



        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitial = new InterstitialAd(TableSeatAvailability.this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The Handler binds to the looper of the thread that runs onAdLoaded.
                // displayInterstitial checks isLoaded again when the AD_TIME_ON delay ends.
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
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * The String result is always null; the output travels through the header fields and
     * trainList.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(TableSeatAvailability.this, "Data Loading...", Toast.LENGTH_LONG).show();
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
                        Toast.makeText(TableSeatAvailability.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // The finally block still disconnects after this return. onPostExecute then shows
                // "null" headers and an empty list.
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                JSONObject obj = new JSONObject(chunk);

                // The headers are parsed before the availability array. If "train" is missing,
                // every header stays null and no rows are added.
                JSONObject temp1 = obj.getJSONObject("train");
                NAME = temp1.getString("number") + " - " + temp1.getString("name");

                temp1 = obj.getJSONObject("journey_class");
                // Header text here is "name | code", the reverse of the PNR screen. For example,
                // name "Sleeper" and code "SL" give "Sleeper | SL".
                CLAS = temp1.getString("name") + " | " + temp1.getString("code");

                temp1 = obj.getJSONObject("quota");
                QUOTA = temp1.getString("name") + " | " + temp1.getString("code");

                temp1 = obj.getJSONObject("from_station");
                SOUR = temp1.getString("name") + " | " + temp1.getString("code");

                temp1 = obj.getJSONObject("to_station");
                DEST = temp1.getString("name") + " | " + temp1.getString("code");

                JSONArray arr = obj.getJSONArray("availability");
                // Rows follow the order of the "availability" array. Two entries give two rows,
                // and an empty array gives an empty list.
                for (int i=0; i<arr.length(); i++) {

                    JSONObject temp = arr.getJSONObject(i);

                    String date = temp.getString("date");
                    // The reply's "status" value is stored under the key "avail", which the
                    // adapter binds to R.id.avail.
                    String seats = temp.getString("status");

                    HashMap<String, String> train = new HashMap<>();

                    train.put("adate", date);
                    train.put("avail", seats);

                    // A JSONException in a later entry keeps the rows already added here, so the
                    // list can be partial.
                    trainList.add(train);
                }

            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // The worker thread has no Looper for a Toast, so the message is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableSeatAvailability.this,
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

            // String.valueOf shows any header still null as the text "null".
            Name.setText(String.valueOf(NAME));
            Clas.setText(String.valueOf(CLAS));
            Quota.setText(String.valueOf(QUOTA));
            Sour.setText(String.valueOf(SOUR));
            Dest.setText(String.valueOf(DEST));

            // SimpleAdapter pairs keys and view ids by position, so "adate" fills R.id.adate and
            // "avail" fills R.id.avail in each row of activity_salist_item.
            SimpleAdapter adapter = new SimpleAdapter(
                    TableSeatAvailability.this,
                    trainList,
                    R.layout.activity_salist_item, new String[] {
                    "adate", "avail"
            },
                    new int[] {R.id.adate, R.id.avail}
            );

            listView.setAdapter(adapter);
        }
    }
}
