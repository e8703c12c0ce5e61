// Stand-in for the railway information API (https://api.railwayapi.com/v2/), which can't be had
// here. A small HTTP server on 127.0.0.1 that answers the paths the app calls from its own data
// file (railway-data.json), computing each answer from the request and the data. Point the app's
// railway.api setting at http://127.0.0.1:PORT/v2/. The clock is the machine's unless the system
// property railway.now ("dd-mm-yyyy HH:MM") sets it.
package railwayapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RailwayApiServer {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final JSONObject data;

    RailwayApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts serving on 127.0.0.1 at the port given (args[0]) and returns once it serves. */
    public static void main(String[] args) throws IOException, JSONException {
        try (InputStream in = RailwayApiServer.class.getResourceAsStream("/railway-data.json")) {
            RailwayApiServer api = new RailwayApiServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
            server.createContext("/", api::handle);
            server.start();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = (answer(exchange.getRequestURI().getPath()) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The one-line JSON answer to a path such as /v2/route/train/12951/apikey/KEY/. */
    String answer(String path) {
        String[] seg = path.replaceFirst("^/v2/", "").replaceFirst("^/", "").split("/");
        // After the first segment the path is name/value pairs: train/12951, date/18-12-2026 ...
        Map<String, String> p = new HashMap<>();
        for (int i = 1; i + 1 < seg.length; i += 2) {
            p.put(seg[i], seg[i + 1]);
        }
        try {
            JSONObject result = find(seg[0], p);
            if (result == null) {
                return new JSONObject().put("response_code", 404).toString();
            }
            return result.put("response_code", 200).toString();
        } catch (DateTimeParseException e) {
            return "{\"response_code\":230}";
        } catch (JSONException | RuntimeException e) {
            return "{\"response_code\":404}";
        }
    }

    JSONObject find(String what, Map<String, String> p) throws JSONException {
        switch (what) {
            case "suggest-station": return suggest("stations", "code", p.get("name"));
            case "suggest-train": return suggest("trains", "number", p.get("train"));
            case "pnr-status": return pnr(p.get("pnr"));
            case "live": return live(train(p.get("train")), date(p.get("date")));
            case "route": return route(train(p.get("train")));
            case "check-seat": return seats(train(p.get("train")), p.get("source"), p.get("dest"), date(p.get("date")), p.get("pref"), p.get("quota"));
            case "fare": return fare(train(p.get("train")), p.get("source"), p.get("dest"), p.get("pref"), p.get("quota"));
            case "between": return between(p.get("source"), p.get("dest"), date(p.get("date")));
            case "arrivals": return arrivals(p.get("station"), Integer.parseInt(p.get("hours")));
            case "cancelled": return trainsOn("cancelled", date(p.get("date")));
            case "rescheduled": return trainsOn("rescheduled", date(p.get("date")));
            default: return null;
        }
    }

    static LocalDate date(String text) {
        return LocalDate.parse(text, DATE);
    }

    static LocalDateTime now() {
        String now = System.getProperty("railway.now");
        return now == null ? LocalDateTime.now() : LocalDateTime.parse(now, DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm"));
    }

    static String hhmm(long minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** The stations or trains whose code (or number) or name holds the query, case ignored. */
    JSONObject suggest(String list, String key, String query) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (contains(item.getString(key), query) || contains(item.getString("name"), query)) {
                found.put(new JSONObject().put(key, item.getString(key)).put("name", item.getString("name")));
            }
        }
        return found.length() == 0 ? null : new JSONObject().put(list, found);
    }

    JSONObject pnr(String pnr) throws JSONException {
        JSONObject b = first("bookings", "pnr", pnr);
        if (b == null) {
            return null;
        }
        JSONArray passengers = new JSONArray();
        JSONArray given = b.getJSONArray("passengers");
        for (int i = 0; i < given.length(); i++) {
            passengers.put(new JSONObject()
                    .put("booking_status", given.getJSONObject(i).getString("booking"))
                    .put("current_status", given.getJSONObject(i).getString("current")));
        }
        return new JSONObject().put("pnr", pnr).put("doj", b.getString("date"))
                .put("train", trainHeader(train(b.getString("train"))))
                .put("journey_class", new JSONObject().put("code", b.getString("class")))
                .put("boarding_point", station(b.getString("boarding")))
                .put("to_station", station(b.getString("to")))
                .put("passengers", passengers);
    }

    JSONObject live(JSONObject train, LocalDate run) throws JSONException {
        if (!runsOn(train, run)) {
            return null;
        }
        int delay = train.getInt("delay");
        LocalDateTime now = now();
        JSONArray stops = train.getJSONArray("stops");
        JSONArray route = new JSONArray();
        String current = stops.getJSONObject(0).getString("code");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject s = stops.getJSONObject(i);
            String time = s.getString(i == 0 ? "dep" : "arr");
            LocalDateTime expected = run.plusDays(s.getInt("day") - 1).atTime(LocalTime.parse(time)).plusMinutes(delay);
            boolean arrived = !expected.isAfter(now);
            if (arrived) {
                current = s.getString("code");
            }
            route.put(stop(s).put("status", delay == 0 ? "On time" : delay + " mins late").put("has_arrived", arrived));
        }
        return new JSONObject().put("train", trainHeader(train))
                .put("current_station", station(current)).put("route", route);
    }

    JSONObject route(JSONObject train) throws JSONException {
        JSONArray stops = train.getJSONArray("stops");
        JSONArray route = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            route.put(stop(stops.getJSONObject(i)));
        }
        return new JSONObject().put("train", trainHeader(train)).put("route", route);
    }

    JSONObject seats(JSONObject train, String from, String to, LocalDate date, String pref, String quota) throws JSONException {
        JSONObject cls = first(train.getJSONArray("classes"), "code", pref);
        int a = stopIndex(train, from), b = stopIndex(train, to);
        if (a < 0 || a >= b || cls == null || !data.getJSONObject("quota_names").has(quota)) {
            return null;
        }
        JSONArray availability = new JSONArray();
        for (LocalDate day = date; availability.length() < 6; day = day.plusDays(1)) {
            if (runsOn(train, day)) {
                int left = cls.getInt("seats") - booked(train.getString("number"), day, pref);
                availability.put(new JSONObject().put("date", day.format(DATE))
                        .put("status", left > 0 ? "AVAILABLE " + left : "WL " + (1 - left)));
            }
        }
        return new JSONObject().put("train", trainHeader(train))
                .put("journey_class", new JSONObject().put("code", pref).put("name", data.getJSONObject("class_names").getString(pref)))
                .put("quota", new JSONObject().put("code", quota).put("name", data.getJSONObject("quota_names").getString(quota)))
                .put("from_station", station(from)).put("to_station", station(to))
                .put("availability", availability);
    }

    /** Seats taken on a train, date and class: the bulk bookings plus each PNR's passengers. */
    int booked(String number, LocalDate day, String pref) throws JSONException {
        int booked = 0;
        String date = day.format(DATE);
        JSONArray sold = data.getJSONArray("sold");
        for (int i = 0; i < sold.length(); i++) {
            JSONObject s = sold.getJSONObject(i);
            if (s.getString("train").equals(number) && s.getString("date").equals(date) && s.getString("class").equals(pref)) {
                booked += s.getInt("seats");
            }
        }
        JSONArray bookings = data.getJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("train").equals(number) && b.getString("date").equals(date) && b.getString("class").equals(pref)) {
                booked += b.getJSONArray("passengers").length();
            }
        }
        return booked;
    }

    JSONObject fare(JSONObject train, String from, String to, String pref, String quota) throws JSONException {
        JSONObject cls = first(train.getJSONArray("classes"), "code", pref);
        JSONArray stops = train.getJSONArray("stops");
        int a = stopIndex(train, from), b = stopIndex(train, to);
        if (a < 0 || a >= b || cls == null || !data.getJSONObject("quota_names").has(quota)) {
            return null;
        }
        int km = stops.getJSONObject(b).getInt("km") - stops.getJSONObject(a).getInt("km");
        double surcharge = data.getJSONObject("quota_surcharge").optDouble(quota, 0);
        return new JSONObject().put("train", trainHeader(train))
                .put("fare", Math.round(km * cls.getDouble("rate") * (1 + surcharge)));
    }

    JSONObject between(String from, String to, LocalDate date) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray trains = data.getJSONArray("trains");
        for (int i = 0; i < trains.length(); i++) {
            JSONObject t = trains.getJSONObject(i);
            int a = stopIndex(t, from), b = stopIndex(t, to);
            if (a < 0 || a >= b || !runsOn(t, date)) {
                continue;
            }
            JSONArray days = new JSONArray();
            for (int d = 0; d < t.getJSONArray("days").length(); d++) {
                days.put(new JSONObject().put("code", t.getJSONArray("days").getString(d)));
            }
            JSONArray classes = new JSONArray();
            for (int c = 0; c < t.getJSONArray("classes").length(); c++) {
                classes.put(new JSONObject().put("code", t.getJSONArray("classes").getJSONObject(c).getString("code")));
            }
            found.put(trainHeader(t)
                    .put("from_station", station(from)).put("to_station", station(to))
                    .put("src_departure_time", t.getJSONArray("stops").getJSONObject(a).getString("dep"))
                    .put("dest_arrival_time", t.getJSONArray("stops").getJSONObject(b).getString("arr"))
                    .put("days", days).put("classes", classes));
        }
        return found.length() == 0 ? null : new JSONObject().put("trains", found);
    }

    JSONObject arrivals(String code, int hours) throws JSONException {
        LocalDateTime now = now();
        JSONArray found = new JSONArray();
        JSONArray trains = data.getJSONArray("trains");
        for (int i = 0; i < trains.length(); i++) {
            JSONObject t = trains.getJSONObject(i);
            int at = stopIndex(t, code);
            if (at <= 0) {
                continue;
            }
            JSONObject s = t.getJSONArray("stops").getJSONObject(at);
            LocalTime arr = LocalTime.parse(s.getString("arr"));
            int delay = t.getInt("delay");
            for (int k = 0; k <= hours / 24 + 1; k++) {
                LocalDateTime due = now.toLocalDate().plusDays(k).atTime(arr);
                if (!due.isBefore(now) && due.isBefore(now.plusHours(hours))
                        && runsOn(t, due.toLocalDate().minusDays(s.getInt("day") - 1))) {
                    found.put(trainHeader(t).put("scharr", s.getString("arr"))
                            .put("actarr", arr.plusMinutes(delay).format(TIME)).put("delayarr", hhmm(delay)));
                }
            }
        }
        return found.length() == 0 ? null : new JSONObject().put("trains", found);
    }

    /** The trains that the data's "cancelled" or "rescheduled" list names on a date. */
    JSONObject trainsOn(String list, LocalDate date) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (!e.getString("date").equals(date.format(DATE))) {
                continue;
            }
            JSONObject t = train(e.getString("train"));
            JSONArray stops = t.getJSONArray("stops");
            String first = stops.getJSONObject(0).getString("code");
            String last = stops.getJSONObject(stops.length() - 1).getString("code");
            JSONObject row = trainHeader(t).put("type", t.getString("type"));
            if (list.equals("cancelled")) {
                row.put("source", station(first)).put("dest", station(last));
            } else {
                int minutes = e.getInt("minutes");
                LocalDateTime departs = date.atTime(LocalTime.parse(stops.getJSONObject(0).getString("dep"))).plusMinutes(minutes);
                row.put("from_station", station(first)).put("to_station", station(last))
                        .put("rescheduled_date", departs.format(DATE)).put("rescheduled_time", departs.format(TIME))
                        .put("time_diff", hhmm(minutes));
            }
            found.put(row);
        }
        return found.length() == 0 ? null : new JSONObject().put("trains", found);
    }

    JSONObject train(String number) throws JSONException {
        JSONObject t = first("trains", "number", number);
        if (t == null) {
            throw new IllegalArgumentException("no train " + number);
        }
        return t;
    }

    static JSONObject trainHeader(JSONObject train) throws JSONException {
        return new JSONObject().put("number", train.getString("number")).put("name", train.getString("name"));
    }

    JSONObject station(String code) throws JSONException {
        JSONObject s = first("stations", "code", code);
        return new JSONObject().put("code", code).put("name", s == null ? code : s.getString("name"));
    }

    JSONObject stop(JSONObject s) throws JSONException {
        String arr = s.getString("arr"), dep = s.getString("dep");
        return new JSONObject().put("station", station(s.getString("code")))
                .put("scharr", arr.isEmpty() ? "Source" : arr).put("schdep", dep.isEmpty() ? "Destination" : dep);
    }

    static boolean runsOn(JSONObject train, LocalDate date) throws JSONException {
        String day = date.getDayOfWeek().name().substring(0, 3);
        JSONArray days = train.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            if (days.getString(i).equals(day)) {
                return true;
            }
        }
        return false;
    }

    static int stopIndex(JSONObject train, String code) throws JSONException {
        JSONArray stops = train.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    JSONObject first(String list, String key, String value) throws JSONException {
        return first(data.getJSONArray(list), key, value);
    }

    static JSONObject first(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
