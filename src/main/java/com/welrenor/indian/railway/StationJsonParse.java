/*
 * Fetches station suggestions for a partial name from the railway web API and turns the JSON reply
 * into at most seven StarionSuggestGetSet entries, each holding a station code and "code - name"
 * text. The request runs on the caller's thread. Any failure ends in an empty or partial list
 * rather than an exception.
 */
package com.welrenor.indian.railway;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationJsonParse {
    double current_latitude, current_longitude;

    public StationJsonParse() {

    }

    public StationJsonParse(double lat, double lon) {
        this.current_latitude = lat;
        this.current_longitude = lon;
    }

    public List<StarionSuggestGetSet> getParseJsonWCF(String sName) {
        List<StarionSuggestGetSet> suggestions = new ArrayList<StarionSuggestGetSet>();
        try {

            // The name is escaped before it goes into the path, a space as %20.
            sName = URLEncoder.encode(sName, "UTF-8").replace("+", "%20");

            URL url;
            URLConnection urlConnection;
            // The base address comes from the "railway.api" system property when it is set, and
            // from the default otherwise.
            String url_builder = System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "suggest-station/name/" + sName + "/apikey/YOUR_API_KEY/";
            url = new URL(url_builder);
            urlConnection = url.openConnection();
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader
                    (new InputStreamReader(in));

            // Only the first line is read, so the whole JSON reply must arrive on one line.
            String jsonresponse = reader.readLine();
            reader.close();


            JSONObject jsnobject = new JSONObject(jsonresponse);
            JSONArray jsonArray = jsnobject.getJSONArray("stations");

            int limit = jsonArray.length();
            // Caps the suggestions at seven; a reply of 12 stations yields entries 0 to 6.
            if (jsonArray.length() > 7) {
                limit = 7;
            }

            for (int i = 0; i < limit; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StarionSuggestGetSet gs = new StarionSuggestGetSet(jsonObject.getString("code"), jsonObject.getString("code") + " - " + jsonObject.getString("name"));
                suggestions.add(gs);

            }

        } catch (Exception e) {
            // Any network or JSON error lands here, and entries added before it are still
            // returned.
            e.printStackTrace();
        }

        return suggestions;

    }
}
