/*
 * Shows the trains cancelled on the date given in the "Date" extra. onCreate builds the request
 * address from that date and the key in string resources and starts CheckConnection. Its
 * background step downloads the reply and fills trainList with one map per train under "name",
 * "dest" and "sour". onPostExecute, which AsyncTask runs on the main thread after that step ends,
 * reads the saved response code: "200" shows the list and loads an interstitial ad, and any other
 * value sends the user back to CancelledTrains.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

public class TableCancelledTrains extends AppCompatActivity {
    EditText Search;
    /**
     * Filled only in the background step and handed to the adapter only afterwards in
     * onPostExecute, so the two threads do not touch it at the same time.
     */
    ArrayList<HashMap<String, String>> trainList;
    private ListView listView;

    private InterstitialAd interstitial;
    /**
     * Milliseconds between the interstitial finishing its load and displayInterstitial being
     * called.
     */
    private static int AD_TIME_ON = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_cancelled_trains);
        MobileAds.initialize(this, getString(R.string.app_id));
        Search = findViewById(R.id.search);
        trainList = new ArrayList<>();
        listView = findViewById(R.id.list);

        Bundle b = getIntent().getExtras();

        // Without extras no request is made and the list stays empty.
        if (b != null) {

            String date = b.getString("Date");

            // The address is the base, then "cancelled/date/", the date text, "/apikey/", the key
            // and a closing slash; the base comes from the "railway.api" system property when it
            // is set.
            String url = System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "cancelled/date/" + date + "/apikey/" + getString(R.string.key_id) + "/";
            new CheckConnection().execute(url);
        } else {
            Toast.makeText(TableCancelledTrains.this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void displayInterstitial() {
        //If the interstitial ad has been loaded, we display it to the user
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    class CheckConnection extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the download
         * fails.
         */
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(TableCancelledTrains.this, "Data Loading...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String line;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Only the first line of the reply is kept, so the JSON must arrive on one line.
                line = reader.readLine();
                reader.close();
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableCancelledTrains.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // Returning early skips parsing, so response stays null and onPostExecute treats
                // the request as failed.
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            try {
                JSONObject jsonObj = new JSONObject(line);

                // Getting response code and JSON Array node
                response = jsonObj.getString("response_code");
                // response is stored before the trains are read, so if the array fails part way,
                // the code already read still decides the outcome together with the maps added so
                // far.
                JSONArray train = jsonObj.getJSONArray("trains");

                for (int i = 0; i < train.length(); i++) {
                    JSONObject t = train.getJSONObject(i);

                    String tNo = t.getString("number");
                    String tName = t.getString("name");
                    String tType = t.getString("type");
                    // Example: number "111", name "A" and type "B" give "111 - A | B"; the station
                    // texts below are "name | code".
                    String ttName = tNo + " - " + tName + " | " + tType;

                    JSONObject dest = t.getJSONObject("dest");
                    String tdName = dest.getString("name");
                    String tdCode = dest.getString("code");
                    String tdNC = tdName + " | " + tdCode;

                    JSONObject source = t.getJSONObject("source");
                    String tsName = source.getString("name");
                    String tsCode = source.getString("code");
                    String tsNC = tsName + " | " + tsCode;

                    HashMap<String, String> trainDetails = new HashMap<>();
                    trainDetails.put("name", ttName);
                    trainDetails.put("dest", tdNC);
                    trainDetails.put("sour", tsNC);
                    trainList.add(trainDetails);
                }
            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableCancelledTrains.this, "Data parsing error.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The result is always null; the outcome travels through the response and trainList
            // fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only "200" shows the list; any other code, or none when the answer failed, is sent
            // back to CancelledTrains in the "Error" extra, and this screen closes.
            switch (String.valueOf(response)) {
                case "200":
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    // Create and load the interstitial ad
                    interstitial = new InterstitialAd(TableCancelledTrains.this);
                    interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
                    interstitial.loadAd(adRequest);

                    // Prepare an Interstitial Ad Listener
                    interstitial.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            // The Handler posts to the looper of the thread that calls onAdLoaded,
                            // and after AD_TIME_ON, five seconds, displayInterstitial runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    displayInterstitial();
                                }
                            }, AD_TIME_ON);
                        }
                    });

                    // The from keys match the map keys filled in doInBackground, and each key is
                    // shown in the view whose id sits at the same index.
                    SimpleAdapter adapter = new SimpleAdapter(TableCancelledTrains.this, trainList,
                            R.layout.activity_ctlist_item,
                            new String[]{"name", "dest", "sour"},
                            new int[]{R.id.name, R.id.dest, R.id.sour});
                    listView.setAdapter(adapter);
                    break;
                default:
                    Intent t = new Intent(TableCancelledTrains.this, CancelledTrains.class);
                    // String.valueOf turns a missing code into the text "null", so CancelledTrains
                    // gets an "Error" value on every failure.
                    t.putExtra("Error", String.valueOf(response));
                    startActivity(t);
                    // finish removes this screen, so Back from CancelledTrains does not return to
                    // the failed result.
                    finish();
                    break;
            }
        }
    }
}
