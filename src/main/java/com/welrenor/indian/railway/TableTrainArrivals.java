/*
 * Lists trains due at a station within a given number of hours, read as JSON from a web service.
 * onCreate builds the request from the Station and Hours extras and starts CheckConnection. That
 * task downloads and parses the reply on a background thread into trainList, and onPostExecute
 * then binds the list to the ListView on the UI thread. An interstitial ad loads alongside and is
 * shown five seconds after it reports loaded.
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

public class TableTrainArrivals extends AppCompatActivity {

    /**
     * One map per train, keyed name, delay, sour and dest; doInBackground fills it and the adapter
     * reads it only after that method returns.
     */
    ArrayList<HashMap<String, String>> trainList;
    private ListView listView;
    private InterstitialAd interstitial;
    /**
     * Milliseconds from the ad finishing its load to being shown; 5000 is five seconds.
     */
    private static int AD_TIME_ON = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_train_arrivals);
        MobileAds.initialize(this, getString(R.string.app_id));
        trainList = new ArrayList<HashMap<String, String>>();

        listView = findViewById(R.id.list);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String station = extras.getString("Station");
            String hours = extras.getString("Hours");
            // For station X and hours 4 the path is arrivals/station/X/hours/4/apikey/ plus the
            // key resource and a slash, appended to the railway.api system property or the
            // built-in base.
            new CheckConnection().execute(System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "arrivals/station/" + station + "/hours/" + hours + "/apikey/" + getString(R.string.key_id) +"/");
        } else {
            // Without extras no request is started, so the list never gets an adapter and stays
            // blank.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        // The up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // When the ad finishes loading, a Handler made in the callback runs displayInterstitial
        // AD_TIME_ON milliseconds later instead of showing the ad at once.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        displayInterstitial();
                    }
                }, AD_TIME_ON);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded())
            interstitial.show();
    }

    /**
     * Runs one request: the single argument is the full address, the String result is always null,
     * and the real output is the rows added to trainList.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Toast.makeText(TableTrainArrivals.this, "Data Loading...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            String content = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Only the first line of the reply is read, so the JSON body has to arrive on one
                // line to parse.
                content = reader.readLine();
                is.close();
                reader.close();
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableTrainArrivals.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // Returning skips parsing; onPostExecute still runs and binds whatever trainList
                // holds, here nothing.
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONArray trainArray = jsonObject.getJSONArray("trains");

                // A missing key in any entry throws JSONException and stops the loop, so entries
                // before it stay in the list.
                for (int i = 0; i < trainArray.length(); i++) {
                    JSONObject trainJson = trainArray.getJSONObject(i);
                    // The title joins number and name, e.g. number 12345 and name Express give
                    // "12345 - Express".
                    String train = trainJson.getString("number") + " - " + trainJson.getString("name");
                    String delay = trainJson.getString("delayarr");
                    String scharr = trainJson.getString("scharr");
                    String actarr = trainJson.getString("actarr");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", train);
                    map.put("delay", delay);
                    // Scheduled and actual arrival are stored under sour and dest, the keys
                    // onPostExecute binds to R.id.sour and R.id.dest.
                    map.put("sour", scharr);
                    map.put("dest", actarr);
                    trainList.add(map);
                }
            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // Toasts have to be shown on the UI thread, so the message is posted there from
                // this background method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableTrainArrivals.this, "Data parsing error.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The key and view id arrays pair by position, so delay fills R.id.delay and dest
            // fills R.id.dest in activity_talist_item.
            SimpleAdapter simpleAdapter = new SimpleAdapter(
                    TableTrainArrivals.this, trainList,
                    R.layout.activity_talist_item,
                    new String[]{"name", "delay", "sour", "dest"},
                    new int[]{R.id.name, R.id.delay, R.id.sour, R.id.dest});
            listView.setAdapter(simpleAdapter);
        }
    }
}
