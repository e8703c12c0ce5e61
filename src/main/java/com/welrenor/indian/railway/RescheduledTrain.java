/*
 * Lets the user pick a date and, on search, fetches the trains rescheduled on that date and lists
 * them on this same screen rather than opening a table screen. doRescheduledTrain builds the
 * request URL from the railway.api system property or the public API base, the date and the key
 * string, then runs CheckConnection. That task toasts first, reads and parses the answer off the
 * main thread into trainList, and binds the list to the ListView when done, so trainList is the
 * state the activity and the task share.
 */
package com.welrenor.indian.railway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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

/**
 * Collects a date, fetches the trains rescheduled on it and lists them with their new date and
 * time.
 */
public class RescheduledTrain extends AppCompatActivity {
    EditText date;
    /**
     * One map a row, keyed "name", "dest" and "sour" for the three text views of a row; filled by
     * the background task and read when it finishes.
     */
    ArrayList<HashMap<String, String>> trainList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescheduled_train);
        trainList = new ArrayList<>();
        listView = findViewById(R.id.list);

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

    public void doRescheduledTrain(View view) {
        String Date = date.getText().toString();
        // Each search fills a new list, so the rows of an earlier date are not kept.
        trainList = new ArrayList<>();
        // With railway.api unset and date D, the request is the public base followed by
        // "rescheduled/date/D/apikey/" and the key string; setting railway.api to a base ending in
        // "/v2/" sends the same path there instead.
        String url = System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "rescheduled/date/" + Date + "/apikey/" + getString(R.string.key_id) + "/";
        new CheckConnection().execute(url);
    }

    /**
     * Runs one request: onPreExecute on the main thread, doInBackground on a worker, then
     * onPostExecute back on the main thread with whatever trainList holds by then.
     */
    class CheckConnection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(RescheduledTrain.this, "Data Loading...", Toast.LENGTH_LONG).show();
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
                // getInputStream throws IOException for an HTTP error status as well as for a
                // failed connection, so both end in the network toast below.
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Only the first line of the body is read and parsed.
                line = reader.readLine();
                reader.close();
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // With no answer there is nothing to parse, so the user is told instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RescheduledTrain.this, "Network error.", Toast.LENGTH_LONG).show();
                    }
                });
                // Returning skips parsing, but onPostExecute still runs and binds trainList, which
                // is empty after a fresh search.
                return null;
            } finally {
                // The finally block runs on both the normal path and the early return, so the
                // connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            try {
                // Text that isn't a JSON object, or an object without a "trains" array, throws
                // JSONException and ends in the parsing toast.
                JSONObject jsonObj = new JSONObject(line);
                JSONArray train = jsonObj.getJSONArray("trains");

                // getString throws on a missing key, so one incomplete train stops the loop there
                // while rows added before it stay in the list.
                for (int i = 0; i < train.length(); i++) {
                    JSONObject t = train.getJSONObject(i);

                    String tNo = t.getString("number");
                    String tName = t.getString("name");
                    String tDate = t.getString("rescheduled_date");
                    String tTime = t.getString("rescheduled_time");
                    String tDiff = t.getString("time_diff");
                    // With number N, name X, new date D, time T and difference F this gives
                    // "N - X | D T | F".
                    String ttName = tNo + " - " + tName + " | " + tDate + " " + tTime + " | " + tDiff;

                    JSONObject dest = t.getJSONObject("to_station");
                    // Station cells give the name first, then the code, for example "Mumbai
                    // Central | BCT".
                    String tdNC = dest.getString("name") + " | " + dest.getString("code");

                    JSONObject source = t.getJSONObject("from_station");
                    String tsNC = source.getString("name") + " | " + source.getString("code");

                    HashMap<String, String> trainDetails = new HashMap<>();
                    trainDetails.put("name", ttName);
                    trainDetails.put("dest", tdNC);
                    trainDetails.put("sour", tsNC);
                    trainList.add(trainDetails);
                }
            } catch (final JSONException e) {
                Log.e("JSON Error: ", e.getMessage(), e);
                // The toast must be posted to the UI thread because this runs in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RescheduledTrain.this, "Data parsing error.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The result is ignored; rows reach the screen only through trainList.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // SimpleAdapter copies each map's "name", "dest" and "sour" values into R.id.name,
            // R.id.dest and R.id.sour of the activity_ctlist_item row, in the same order as the
            // two arrays.
            SimpleAdapter adapter = new SimpleAdapter(RescheduledTrain.this, trainList,
                    R.layout.activity_ctlist_item,
                    new String[]{"name", "dest", "sour"},
                    new int[]{R.id.name, R.id.dest, R.id.sour});
            listView.setAdapter(adapter);
        }
    }
}
