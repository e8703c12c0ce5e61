/*
 * Lists trains running between two stations on a date, read as JSON from a web service. onCreate
 * builds the request from the Sour, Dest and Date extras set by TrainBetweenStation and starts
 * CheckConnection. That task downloads the reply on a background thread and turns each train into
 * a map of seven display strings in trainList. onPostExecute binds that list to the ListView on
 * the UI thread once the background step returns. An interstitial ad loads alongside and is shown
 * five seconds after it reports loaded.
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

public class TableTrainBetweenStation extends AppCompatActivity {

    /**
     * One map per train, keyed name, sour, stime, dest, dtime, day and clas; doInBackground fills
     * it and the adapter reads it only after that method returns.
     */
    ArrayList<HashMap<String, String>> trainList;
    private ListView listView;
    private InterstitialAd interstitial;
    private static int AD_TIME_ON = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_train_between_station);
        MobileAds.initialize(this, getString(R.string.app_id));
        trainList = new ArrayList<HashMap<String, String>>();

        listView = findViewById(R.id.list);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String dest = extras.getString("Dest");
            String sour = extras.getString("Sour");
            String date = extras.getString("Date");
            // Source comes before destination in the path even though Dest is read first. For sour
            // A, dest B and date D the path is between/source/A/dest/B/date/D/apikey/ plus the key
            // resource and a slash, after the railway.api property or the built-in base.
            new CheckConnection().execute(System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "between/source/" + sour + "/dest/" + dest + "/date/" + date + "/apikey/" + getString(R.string.key_id) + "/");
        } else {
            // Without extras no request is started, so the list never gets an adapter and stays
            // blank.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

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

            Toast.makeText(TableTrainBetweenStation.this, "Data Loading...", Toast.LENGTH_LONG).show();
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
                        Toast.makeText(TableTrainBetweenStation.this, "Network error.", Toast.LENGTH_LONG).show();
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

                // A missing key or nested object in any entry throws JSONException and stops the
                // loop, so entries before it stay in the list.
                for (int i = 0; i < trainArray.length(); i++) {
                    JSONObject trainJson = trainArray.getJSONObject(i);
                    String train = trainJson.getString("number") + " - " + trainJson.getString("name");
                    String dtime = trainJson.getString("dest_arrival_time");

                    // Station codes come from the nested from_station and to_station objects, not
                    // from the train entry itself.
                    JSONObject source = trainJson.getJSONObject("from_station");
                    String sourCod = source.getString("code");

                    String stime = trainJson.getString("src_departure_time");

                    JSONObject dest = trainJson.getJSONObject("to_station");
                    String dCod = dest.getString("code");

                    // Each day code is appended with a leading space, so codes A and B give " A
                    // B"; an empty days array leaves an empty string.
                    String days = "";
                    JSONArray daysArray = trainJson.getJSONArray("days");
                    for (int k = 0; k < daysArray.length(); k++) {
                        JSONObject dayn = daysArray.getJSONObject(k);
                        days += " " + dayn.getString("code");
                    }

                    // Class codes are joined the same way as days, each with a leading space.
                    String clas = "";
                    JSONArray classArray = trainJson.getJSONArray("classes");
                    for (int b = 0; b < classArray.length(); b++) {
                        JSONObject cls = classArray.getJSONObject(b);
                        clas += " " + cls.getString("code");
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", train);
                    map.put("sour", sourCod);
                    map.put("stime", stime);
                    map.put("dest", dCod);
                    map.put("dtime", dtime);
                    map.put("day", days);
                    map.put("clas", clas);
                    trainList.add(map);
                }
            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // Toasts have to be shown on the UI thread, so the message is posted there from
                // this background method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableTrainBetweenStation.this, "Data parsing error.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Keys and view ids pair by position, so stime fills R.id.stime and clas fills
            // R.id.clas in activity_tbslist_item.
            SimpleAdapter simpleAdapter = new SimpleAdapter(
                    TableTrainBetweenStation.this, trainList,
                    R.layout.activity_tbslist_item,
                    new String[]{"name", "sour", "stime", "dest", "dtime", "day", "clas"},
                    new int[]{R.id.name, R.id.sour, R.id.stime, R.id.dest, R.id.dtime, R.id.day, R.id.clas});
            listView.setAdapter(simpleAdapter);
        }
    }
}
