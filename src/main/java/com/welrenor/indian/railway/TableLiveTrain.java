/*
 * Shows the live running status of one train as a list of its route stations. onCreate builds a
 * live-status URL from the train number and date extras and starts CheckConnection. That task
 * downloads the reply and turns each route entry into a string map in routeList. Each map also
 * records whether that station is the train's current one. onPostExecute then binds routeList to
 * the list view through SpecialAdapter and adds a tap handler. An interstitial ad is loaded
 * alongside and shown a fixed delay after it loads.
 */
package com.welrenor.indian.railway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class TableLiveTrain extends AppCompatActivity {

    private ListView listView;

    /**
     * One map per route station, filled on the worker thread in doInBackground and read on the UI
     * thread in onPostExecute. It is created in onCreate so it exists before the task starts.
     */
    ArrayList<HashMap<String, String>> routeList;
    private InterstitialAd interstitial;

    private static int AD_TIME_ON = 5000; // This is number of miliseconds to wait to show the ad if it is ready

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_live_train);

        MobileAds.initialize(this, getString(R.string.app_id));


        routeList = new ArrayList<>();
        listView = findViewById(R.id.list);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            String trainNo = bundle.getString("No");
            String date = bundle.getString("Date");

            // For example, No=12345 gives ".../live/train/12345/date/<Date>/apikey/<key>/". The
            // base comes from the railway.api system property when it is set.
            new CheckConnection().execute(
                    System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "live/train/" + trainNo
                            + "/date/" + date
                            + "/apikey/" + getString(R.string.key_id)
                            + "/"
            );

        } else {
            // Without extras no task runs, so the list is never given an adapter and stays empty.
            Toast.makeText(this, "Check input data.", Toast.LENGTH_LONG).show();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitial = new InterstitialAd(TableLiveTrain.this);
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
     * The task's String result is always null; its output is routeList.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the download starts, so the Toast needs no
            // posting.
            Toast.makeText(TableLiveTrain.this, "Data Loading...", Toast.LENGTH_LONG).show();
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
                // Only the first line of the body is kept, so the JSON reply is expected on a
                // single line.
                chunk = r.readLine();
                r.close();

            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableLiveTrain.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // The finally block still disconnects after this return. onPostExecute then runs
                // with an empty routeList.
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                JSONObject obj = new JSONObject(chunk);

                // The current station code is read before the loop so that each route stop can be
                // compared with it. If "current_station" is missing, the whole loop is skipped.
                JSONObject current = obj.getJSONObject("current_station");
                String cCode = current.getString("code");
                JSONArray arr = obj.getJSONArray("route");
                // Entries are added in the order of the "route" array, so the list follows the
                // reply's order.
                for (int i=0; i<arr.length(); i++) {

                    JSONObject temp = arr.getJSONObject(i);
                    String arr1 = temp.getString("scharr");
                    String dep = temp.getString("schdep");
                    String sts = temp.getString("status");
                    String hasarr = temp.getString("has_arrived");
                    // The station's name and code sit in a nested "station" object, not on the
                    // route entry itself.
                    JSONObject st = temp.getJSONObject("station");
                    String name = st.getString("name");
                    String code = st.getString("code");


                    HashMap<String, String> route = new HashMap<>();

                    route.put("code", code);
                    route.put("name", name);
                    route.put("scharr", arr1);
                    route.put("schdep", dep);
                    route.put("status", sts);

                    // Codes are matched exactly. With current code "XYZ" and stops "AAA", "XYZ",
                    // "BBB", only the second stop gets "true" and the others get "false".
                    if (code.equals(cCode))
                        route.put("livebtn", String.valueOf(true));
                    else
                        route.put("livebtn", String.valueOf(false));
                    // has_arrived is kept as the raw string from the reply, not converted to a
                    // boolean.
                    route.put("hasarrived", hasarr);

                    // A JSONException in a later entry leaves the entries already added here in
                    // place, so the list can show a partial route.
                    routeList.add(route);

                }

            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // The worker thread has no Looper for a Toast, so the message is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TableLiveTrain.this, "Data parsing error.", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The adapter is built only after doInBackground has finished, so it sees the final
            // contents of routeList.
            SpecialAdapter adapter = new SpecialAdapter(
                    TableLiveTrain.this,
                    routeList,
                    R.layout.activity_tltlist_item, new String[] {
                    "code", "name", "scharr", "schdep", "status", "livebtn", "hasarrived"
            },
                    new int[] { R.id.code, R.id.name, R.id.scharr, R.id.schdep, R.id.status, R.id.livebtn }
            );

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the zero-based row index. The first station shows as "0".
                    Toast.makeText(TableLiveTrain.this, String.valueOf(position), Toast.LENGTH_LONG).show();

                }
            });
        }
    }
}
