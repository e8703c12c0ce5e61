/*
 * Robolectric tests drive the app's screens as a user would, through the Screens helpers: each
 * screen is opened from a home-screen card, its fields are filled, a button is tapped, and the
 * test checks the Intent extras, field text or toast that results. Tests that need answers call
 * Screens.startApi, which starts the local railway server once and points the railway.api system
 * property at it. One test points that property at a closed port to force network failures and
 * restores it in finally. Screens.await idles the main looper until background work has delivered
 * its result.
 */
package com.welrenor.indian.railway;

import static com.welrenor.indian.railway.Screens.await;
import static com.welrenor.indian.railway.Screens.fromCard;
import static com.welrenor.indian.railway.Screens.next;
import static com.welrenor.indian.railway.Screens.tap;
import static com.welrenor.indian.railway.Screens.text;
import static com.welrenor.indian.railway.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void eachClassAndQuotaLabelSendsItsCode() {
        // The order must match the pref spinner's entries, because the test takes classes[i] as
        // the code for position i. With 8 classes against 10 quotas, Math.min holds pref at 7 for
        // i = 8 and 9, so those rows send "2S" with quotas "YU" and "FT".
        String[] classes = {"SL", "1A", "2A", "3A", "3E", "CC", "FC", "2S"};
        String[] quotas = {"GN", "TQ", "PT", "LD", "DF", "HP", "DP", "PH", "YU", "FT"};
        for (int card : new int[]{R.id.seat, R.id.fare}) {
            Activity screen = fromCard(card, (Class<? extends Activity>) (card == R.id.seat ? SeatAvailability.class : TrainFareEnquiry.class));
            for (int i = 0; i < quotas.length; i++) {
                ((Spinner) screen.findViewById(R.id.pref)).setSelection(Math.min(i, classes.length - 1));
                ((Spinner) screen.findViewById(R.id.quota)).setSelection(i);
                // Idles the main looper so any callbacks posted by setSelection run before Search
                // reads the spinners.
                shadowOf(Looper.getMainLooper()).idle();
                tap(screen, "Search");
                // getNextStartedActivity removes the intent it returns, so each loop pass reads
                // only the intent that its own Search started.
                Intent sent = shadowOf(screen).getNextStartedActivity();
                // For example, i = 3 expects Pref "3A" with Quota "LD".
                assertEquals(classes[Math.min(i, classes.length - 1)], sent.getStringExtra("Pref"));
                assertEquals(quotas[i], sent.getStringExtra("Quota"));
            }
        }
    }

    @Test
    public void stationsAndTrainsSendTheCodeBeforeTheFirstSpaceAndSwapExchangesThem() {
        SeatAvailability seat = fromCard(R.id.seat, SeatAvailability.class);
        // Fields hold "CODE - Name" text, and only the part before the first space is sent, so
        // "12951 - Mumbai Rajdhani" goes out as "12951".
        type(seat, R.id.noTrn, "12951 - Mumbai Rajdhani");
        type(seat, R.id.sour, "NDLS - New Delhi");
        type(seat, R.id.dest, "BCT - Mumbai Central");
        type(seat, R.id.date, "18-12-2026");
        ((Spinner) seat.findViewById(R.id.pref)).setSelection(3);
        ((Spinner) seat.findViewById(R.id.quota)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(seat, "Search");
        Intent sent = shadowOf(seat).getNextStartedActivity();
        // Joining the six extras lets one assertion show every sent value at once. Position 3 of
        // pref is "3A" and position 1 of quota is "TQ", as in the table of the previous test.
        assertEquals("12951 NDLS BCT 18-12-2026 3A TQ", String.join(" ", sent.getStringExtra("No"), sent.getStringExtra("Sour"),
                sent.getStringExtra("Dest"), sent.getStringExtra("Date"), sent.getStringExtra("Pref"), sent.getStringExtra("Quota")));

        for (int card : new int[]{R.id.seat, R.id.fare, R.id.tbt}) {
            Activity screen = fromCard(card, (Class<? extends Activity>) (card == R.id.seat ? SeatAvailability.class
                    : card == R.id.fare ? TrainFareEnquiry.class : TrainBetweenStation.class));
            type(screen, R.id.sour, "NDLS - New Delhi");
            type(screen, R.id.dest, "BCT - Mumbai Central");
            // Swap exchanges the full field texts, names included. The Search that follows must
            // then send the swapped codes.
            tap(screen, "Swap");
            assertEquals("BCT - Mumbai Central", text(screen, R.id.sour));
            assertEquals("NDLS - New Delhi", text(screen, R.id.dest));
            tap(screen, "Search");
            sent = shadowOf(screen).getNextStartedActivity();
            assertEquals("BCT", sent.getStringExtra("Sour"));
            assertEquals("NDLS", sent.getStringExtra("Dest"));
        }
    }

    @Test
    public void thePickedDateReadsDayMonthYear() {
        LiveTrain live = fromCard(R.id.live, LiveTrain.class);
        // Giving the date field focus opens the DatePickerDialog that the lines below read back.
        live.findViewById(R.id.date).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March. Day and month come out padded to two
        // digits: "05-03-2027".
        picker.updateDate(2027, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-03-2027", text(live, R.id.date));

        // Focus leaves the date field and comes back, so the field gains focus afresh and opens a
        // new picker.
        live.findViewById(R.id.noTrn).requestFocus();
        live.findViewById(R.id.date).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, which gives "25-12-2026".
        picker.updateDate(2026, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25-12-2026", text(live, R.id.date));

        // a picker left open when the screen turns writes into the turned screen's field
        ActivityController<LiveTrain> turned = Robolectric.buildActivity(LiveTrain.class).setup();
        turned.get().findViewById(R.id.date).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, as a screen rotation does. The
        // DateDialog fragment is restored into the new instance.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // the first picker is the restored one; the field, focused again, opens a second
        picker = (DatePickerDialog) ((DateDialog) turned.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DateDialog).findFirst().get()).getDialog();
        // Month 0 is January, so the field must read "09-01-2027".
        picker.updateDate(2027, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads from turned.get(), the recreated instance, not from the one that was open when the
        // picker appeared.
        assertEquals("09-01-2027", text(turned.get(), R.id.date));
    }

    @Test
    public void aFailedCancelledListComesBackToCancelledTrainsWithItsCode() throws Exception {
        // The server must be running before Search. Calling startApi more than once starts it only
        // on the first call.
        Screens.startApi();
        CancelledTrains cancelled = fromCard(R.id.canc, CancelledTrains.class);
        tap(cancelled, "Search");
        TableCancelledTrains table = next(cancelled, TableCancelledTrains.class);
        // The table screen finishes itself after the failure, so await idles the looper until
        // isFinishing turns true. next then checks that CancelledTrains was started.
        await(table::isFinishing);
        next(table, CancelledTrains.class);
        // RailwayApiServer.answer gives response_code 230 only when a date in the path fails to
        // parse, and the toast carries that code.
        assertEquals("Error code: 230", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestThatFailsIsToldOnEveryScreen() throws Exception {
        Screens.startApi();
        // The property is saved here so that finally can restore it, which keeps later tests in
        // the same JVM pointed at the running server.
        String api = System.getProperty("railway.api");
        // Binding port 0 picks a free loopback port. Closing the socket at once leaves nothing
        // listening there, so every request is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("railway.api", "http://127.0.0.1:" + closed.getLocalPort() + "/v2/");
        try {
            for (Class<? extends Activity> table : Arrays.asList(TablePNR.class, TableLiveTrain.class, TableTrainRoute.class,
                    TableSeatAvailability.class, TableFareEnquiry.class, TableTrainBetweenStation.class, TableTrainArrivals.class)) {
                // Resetting before each screen means showedToast can only match the toast from
                // that screen.
                ShadowToast.reset();
                // Each table screen is started directly with "No" = "12951", with no search screen
                // in front of it.
                Robolectric.buildActivity(table, new Intent().putExtra("No", "12951")).setup();
                await(() -> ShadowToast.showedToast("Network error."));
            }
            ShadowToast.reset();
            // A failed RescheduledTrain search shows its toast on the search screen itself.
            RescheduledTrain rescheduled = fromCard(R.id.reschedul, RescheduledTrain.class);
            tap(rescheduled, "Search");
            await(() -> ShadowToast.showedToast("Network error."));

            ShadowToast.reset();
            CancelledTrains cancelled = fromCard(R.id.canc, CancelledTrains.class);
            tap(cancelled, "Search");
            TableCancelledTrains table = next(cancelled, TableCancelledTrains.class);
            await(table::isFinishing);
            // CancelledTrains instead opens its table screen, which shows the toast and then
            // returns to CancelledTrains.
            assertTrue(ShadowToast.showedToast("Network error."));
            next(table, CancelledTrains.class);
        } finally {
            System.setProperty("railway.api", api);
        }
    }

    @Test
    public void anUnknownPnrShowsADataParsingError() throws Exception {
        Screens.startApi();
        PNR pnr = fromCard(R.id.pnrst, PNR.class);
        // The test relies on this number having no booking in railway-data.json. In that case
        // pnr() returns null and the server answers with only response_code 404.
        type(pnr, R.id.pnrNo, "1111111111");
        tap(pnr, "Search");
        next(pnr, TablePNR.class);
        // The answer arrives from background work, so await keeps idling until the latest toast is
        // the parsing error.
        await(() -> "Data parsing error.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
