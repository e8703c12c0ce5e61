/*
 * Drives each job end to end under Robolectric, one test a screen. Every test calls Screens
 * helpers in the same order: fromCard with a card id and screen class, type into views, tap on
 * "Search", next with the result screen class, then rows or text to read what is shown. Results
 * that arrive later are waited on with await before asserting. Two tests set the railway.now
 * property before opening their screen, and the last test runs the suggestion filters through
 * reflection.
 */
package com.welrenor.indian.railway;

import static com.welrenor.indian.railway.Screens.await;
import static com.welrenor.indian.railway.Screens.fromCard;
import static com.welrenor.indian.railway.Screens.next;
import static com.welrenor.indian.railway.Screens.rows;
import static com.welrenor.indian.railway.Screens.tap;
import static com.welrenor.indian.railway.Screens.text;
import static com.welrenor.indian.railway.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test a job, from MainActivity through the app's screens to the railway API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Before
    public void startApi() throws Exception {
        Screens.startApi();
    }

    @Test
    public void pnrStatusShowsTheJourneyAndEachPassenger() throws Exception {
        PNR pnr = fromCard(R.id.pnrst, PNR.class);
        type(pnr, R.id.pnrNo, "4512345678");
        tap(pnr, "Search");
        TablePNR table = next(pnr, TablePNR.class);
        // The PNR views fill only after the answer arrives, so the test waits for the PNR number
        // view to have text before reading any view.
        await(() -> text(table, R.id.PNRno).length() > 0);
        assertEquals("4512345678", text(table, R.id.PNRno));
        assertEquals("12952 - Mumbai Rajdhani", text(table, R.id.trainNmno));
        assertEquals("19-12-2026", text(table, R.id.dayob));
        assertEquals("NDLS | New Delhi", text(table, R.id.from));
        assertEquals("BCT | Mumbai Central", text(table, R.id.to));
        assertEquals("3A", text(table, R.id.cls));
        // The expected text starts with a newline and has one line a passenger, so the two
        // passengers give two lines after it.
        assertEquals("\nCNF/B2/34\nRAC 4", text(table, R.id.bstatus));
        assertEquals("\nCNF/B2/34\nCNF/B2/40", text(table, R.id.cstatus));
    }

    @Test
    public void liveStatusMarksTheCurrentStationAndTellsWhetherAStopWasReached() throws Exception {
        // With the property at 23:00, the test expects Kota, left at 21:55, to be the marked row,
        // and Vadodara, due at 03:35, not yet reached.
        System.setProperty("railway.now", "19-12-2026 23:00");
        LiveTrain live = fromCard(R.id.live, LiveTrain.class);
        type(live, R.id.noTrn, "12952 - Mumbai Rajdhani");
        type(live, R.id.date, "19-12-2026");
        tap(live, "Search");
        TableLiveTrain table = next(live, TableLiveTrain.class);
        assertEquals(Arrays.asList(
                "NDLS / New Delhi / Source / 16:55 / On time / false",
                "KOTA / Kota Junction / 21:45 / 21:55 / On time / true",
                "BRC / Vadodara Junction / 03:35 / 03:45 / On time / false",
                "ST / Surat / 05:30 / 05:35 / On time / false",
                "BCT / Mumbai Central / 08:35 / Destination / On time / false"), rows(table));

        ListView list = table.findViewById(R.id.list);
        // getView is called straight on the adapter with no view to reuse, so the row is built
        // fresh.
        View kota = list.getAdapter().getView(1, null, list);
        assertTrue(((RadioButton) kota.findViewById(R.id.livebtn)).isChecked());
        kota.findViewById(R.id.code).performClick();
        // Clicking a row's code view toasts text carrying that row's reached flag: true for Kota
        // here, false for Vadodara below.
        assertEquals("FtrueL", ShadowToast.getTextOfLatestToast());
        View brc = list.getAdapter().getView(2, null, list);
        assertFalse(((RadioButton) brc.findViewById(R.id.livebtn)).isChecked());
        brc.findViewById(R.id.code).performClick();
        assertEquals("FfalseL", ShadowToast.getTextOfLatestToast());
        // a row drawn in the view of the current station's row is not marked
        RadioButton reused = (RadioButton) list.getAdapter().getView(3, kota, list).findViewById(R.id.livebtn);
        // Both must be false: the reused row's button may be neither checked nor enabled.
        assertFalse(reused.isChecked() || reused.isEnabled());
    }

    @Test
    public void routeListsTheStopsInOrder() throws Exception {
        TrainRoute route = fromCard(R.id.troute, TrainRoute.class);
        type(route, R.id.noTrn, "12951 - Mumbai Rajdhani");
        tap(route, "Search");
        assertEquals(Arrays.asList(
                "BCT / Mumbai Central / Source / 17:00",
                "ST / Surat / 19:45 / 19:50",
                "BRC / Vadodara Junction / 21:08 / 21:18",
                "KOTA / Kota Junction / 02:45 / 02:55",
                "NDLS / New Delhi / 08:32 / Destination"), rows(next(route, TableTrainRoute.class)));
    }

    @Test
    public void seatAvailabilityShowsTheHeaderAndSixDatedRows() throws Exception {
        SeatAvailability seat = fromCard(R.id.seat, SeatAvailability.class);
        type(seat, R.id.noTrn, "12952 - Mumbai Rajdhani");
        type(seat, R.id.sour, "NDLS - New Delhi");
        type(seat, R.id.dest, "BCT - Mumbai Central");
        type(seat, R.id.date, "19-12-2026");
        ((Spinner) seat.findViewById(R.id.pref)).setSelection(3);
        // Idling the main looper delivers the spinner selections before the search reads them.
        shadowOf(Looper.getMainLooper()).idle();
        tap(seat, "Search");
        TableSeatAvailability table = next(seat, TableSeatAvailability.class);
        // Six rows are expected, one a day, starting from the travel date.
        assertEquals(Arrays.asList(
                "19-12-2026 / AVAILABLE 22", "20-12-2026 / WL 7", "21-12-2026 / AVAILABLE 64",
                "22-12-2026 / AVAILABLE 64", "23-12-2026 / AVAILABLE 64", "24-12-2026 / AVAILABLE 64"), rows(table));
        assertEquals("12952 - Mumbai Rajdhani", text(table, R.id.name));
        // Preference position 3 is expected to give THIRD AC | 3A, and the untouched quota spinner
        // GENERAL | GN.
        assertEquals("THIRD AC | 3A", text(table, R.id.clas));
        assertEquals("GENERAL | GN", text(table, R.id.quota));
        assertEquals("New Delhi | NDLS", text(table, R.id.sour));
        assertEquals("Mumbai Central | BCT", text(table, R.id.dest));
    }

    @Test
    public void fareComesFromTheDistanceTheClassAndTheQuota() throws Exception {
        TrainFareEnquiry fare = fromCard(R.id.fare, TrainFareEnquiry.class);
        type(fare, R.id.noTrn, "12952 - Mumbai Rajdhani");
        type(fare, R.id.sour, "NDLS - New Delhi");
        type(fare, R.id.dest, "BCT - Mumbai Central");
        type(fare, R.id.date, "19-12-2026");
        ((Spinner) fare.findViewById(R.id.pref)).setSelection(3);
        ((Spinner) fare.findViewById(R.id.quota)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(fare, "Search");
        TableFareEnquiry table = next(fare, TableFareEnquiry.class);
        // The fare view fills in later, so the test waits for text before reading it.
        await(() -> text(table, R.id.rs).length() > 0);
        // 1386 km at 1.8 a km, with the Tatkal surcharge of 30%
        assertEquals("3243", text(table, R.id.rs));
    }

    @Test
    public void trainsBetweenStationsListTheTrainsRunningThatDay() throws Exception {
        TrainBetweenStation between = fromCard(R.id.tbt, TrainBetweenStation.class);
        type(between, R.id.sour, "BCT - Mumbai Central");
        type(between, R.id.dest, "BRC - Vadodara Junction");
        type(between, R.id.date, "19-12-2026");
        tap(between, "Search");
        // Each row joins train, source code and time, destination code and time, running days and
        // classes; the days and classes cells begin with a space.
        assertEquals(Arrays.asList(
                "12951 - Mumbai Rajdhani / BCT / 17:00 / BRC / 21:08 /  MON TUE WED THU FRI SAT SUN /  1A 2A 3A",
                "12009 - Shatabdi Express / BCT / 06:20 / BRC / 10:20 /  MON TUE WED THU FRI SAT /  CC"),
                rows(next(between, TableTrainBetweenStation.class)));
    }

    @Test
    public void arrivalsListTheTrainsDueWithinTheHoursAsked() throws Exception {
        // With the time at 07:00 and 4 hours asked, the window runs to 11:00, and both expected
        // trains have their later times inside it.
        System.setProperty("railway.now", "19-12-2026 07:00");
        TrainArrivals arrivals = fromCard(R.id.arrivals, TrainArrivals.class);
        type(arrivals, R.id.station, "NDLS - New Delhi");
        type(arrivals, R.id.hours, "4");
        tap(arrivals, "Search");
        assertEquals(Arrays.asList(
                "12951 - Mumbai Rajdhani / 00:20 / 08:32 / 08:52",
                "12301 - Howrah Rajdhani / 00:45 / 10:00 / 10:45"),
                rows(next(arrivals, TableTrainArrivals.class)));
    }

    @Test
    public void cancelledTrainsListTheTrainsOfTheDate() throws Exception {
        CancelledTrains cancelled = fromCard(R.id.canc, CancelledTrains.class);
        type(cancelled, R.id.date, "18-12-2026");
        tap(cancelled, "Search");
        // Each row gives the train cell, then source and destination, each as name | code.
        assertEquals(Arrays.asList(
                "12301 - Howrah Rajdhani | RAJ / Howrah Junction | HWH / New Delhi | NDLS",
                "12009 - Shatabdi Express | SHT / Mumbai Central | BCT / Vadodara Junction | BRC"),
                rows(next(cancelled, TableCancelledTrains.class)));
    }

    @Test
    public void rescheduledTrainsListTheTrainsOfTheDate() throws Exception {
        RescheduledTrain rescheduled = fromCard(R.id.reschedul, RescheduledTrain.class);
        type(rescheduled, R.id.date, "18-12-2026");
        tap(rescheduled, "Search");
        // rows is read from the search screen itself, because RescheduledTrain lists its results
        // in place instead of starting another activity.
        assertEquals(Arrays.asList("12951 - Mumbai Rajdhani | 18-12-2026 19:30 | 02:30 / Mumbai Central | BCT / New Delhi | NDLS"),
                rows(rescheduled));
    }

    @Test
    public void stationAndTrainFieldsSuggestAtMostSevenMatches() throws Exception {
        TrainFareEnquiry fare = fromCard(R.id.fare, TrainFareEnquiry.class);
        AutoCompleteTextView station = fare.findViewById(R.id.sour);
        station.setText("mum");
        // Suggestions arrive after the text is set, so the test waits for the adapter to hold
        // items; "mum" matches regardless of case.
        await(() -> station.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("BCT - Mumbai Central", "CSMT - Mumbai CST"), items(station));
        // eight stations have an "a" in their name, and one letter is below the field's threshold
        filter(station, "a");
        assertEquals(7, station.getAdapter().getCount());

        AutoCompleteTextView train = fare.findViewById(R.id.noTrn);
        train.setText("raj");
        await(() -> train.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("12951 - Mumbai Rajdhani", "12952 - Mumbai Rajdhani", "12301 - Howrah Rajdhani"), items(train));
        // Digits match the number part too, so "1295" keeps the two Mumbai Rajdhani trains and
        // drops the Howrah one.
        filter(train, "1295");
        assertEquals(Arrays.asList("12951 - Mumbai Rajdhani", "12952 - Mumbai Rajdhani"), items(train));
    }

    /**
     * Filters a field's suggestions in the two steps that Android runs off and then on the main
     * thread (Robolectric runs both at once): the list that the field reads changes only in the
     * second.
     */
    private static void filter(AutoCompleteTextView field, String text) {
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        int shown = field.getAdapter().getCount();
        // performFiltering is protected, so reflection reaches it; its results are handed to
        // publishResults below.
        Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, text));
        // Holds the rule that the count the field reads stays unchanged until publishResults runs.
        assertEquals(shown, field.getAdapter().getCount());
        // The parameter type is the results' runtime class, so the lookup by exact parameter types
        // finds publishResults only when that class is the one it declares.
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, text),
                ClassParameter.from(results.getClass(), results));
    }

    /**
     * Reads every suggestion in adapter order, casting each item to String.
     */
    private static List<String> items(AutoCompleteTextView field) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            items.add((String) field.getAdapter().getItem(i));
        }
        return items;
    }
}
