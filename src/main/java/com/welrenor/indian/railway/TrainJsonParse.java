/*
 * Asks a web API for trains matching typed text and turns the reply into a list of at most seven
 * suggestions. The request is built from the escaped query, and the first line of the reply is
 * parsed as JSON.
 */
package com.welrenor.indian.railway;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainJsonParse {

    double current_longitude;
    double current_latitude;

    public TrainJsonParse() { }

    public TrainJsonParse(double currentLatitude, double currentLongitude) {
        current_latitude = currentLatitude;
        current_longitude = currentLongitude;
    }
    public List<TrainSuggestGetSet> getParseJsonWCF(String query) {
        String jsonResult = null;

        List<TrainSuggestGetSet> suggestions = new ArrayList<>();

        try {
            // The query is escaped before it goes into the URL path, a space as %20.
            query = URLEncoder.encode(query, "UTF-8").replace("+","%20");
            // The base URL can be overridden with the "railway.api" system property and otherwise
            // uses the public default.
            URL apiURL = new URL(System.getProperty("railway.api", "https://api.railwayapi.com/v2/") + "suggest-train/train/"+ query +"/apikey/YOUR_API_KEY/");
            URLConnection tc = apiURL.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
            // Only the first line of the reply is parsed, so the JSON must come on a single line.
            jsonResult = in.readLine();
            in.close();
            JSONObject object = new JSONObject(jsonResult);
            JSONArray responses = object.getJSONArray("trains");
            int size = responses.length();
            // Results are capped at seven, so for example twelve trains give seven suggestions.
            if(size>7)
                size=7;
            for (int i = 0; i < size ; i++) {
                JSONObject Jresponse = responses.getJSONObject(i);

                // The second value joins number and name, as in "12951 - Express".
                suggestions.add(new TrainSuggestGetSet(Jresponse.getString("name"), Jresponse.getString("number")+" - "+Jresponse.getString("name")));

            }

        } catch (Exception e) {
            // A network or JSON failure is only printed, and the list built so far is returned,
            // possibly empty.
            e.printStackTrace();
        }
        return suggestions;
    }
}
