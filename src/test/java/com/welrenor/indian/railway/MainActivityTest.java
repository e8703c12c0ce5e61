/*
 * Checks MainActivity's navigation under Robolectric. One test opens each home card through
 * Screens.fromCard and requires every listed view id on the screen it opens. The other selects the
 * menu items and checks that About starts and that sharing goes through a chooser wrapping a send
 * intent.
 */
package com.welrenor.indian.railway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachCardOpensItsScreenWithAllItsViews() {
        // Each row holds a card id, the screen class that card must open and the view ids that
        // screen must contain; the seat, fare and between-stations screens also need the ad view.
        Object[][] cards = {
                {R.id.pnrst, PNR.class, new int[]{R.id.pnrNo}},
                {R.id.live, LiveTrain.class, new int[]{R.id.noTrn, R.id.date}},
                {R.id.troute, TrainRoute.class, new int[]{R.id.noTrn}},
                {R.id.seat, SeatAvailability.class, new int[]{R.id.noTrn, R.id.sour, R.id.dest, R.id.date, R.id.pref, R.id.quota, R.id.adView}},
                {R.id.fare, TrainFareEnquiry.class, new int[]{R.id.noTrn, R.id.sour, R.id.dest, R.id.date, R.id.pref, R.id.quota, R.id.adView}},
                {R.id.tbt, TrainBetweenStation.class, new int[]{R.id.sour, R.id.dest, R.id.date, R.id.adView}},
                {R.id.arrivals, TrainArrivals.class, new int[]{R.id.station, R.id.hours}},
                {R.id.canc, CancelledTrains.class, new int[]{R.id.date}},
                {R.id.reschedul, RescheduledTrain.class, new int[]{R.id.date, R.id.list}},
        };
        for (Object[] card : cards) {
            @SuppressWarnings("unchecked")
            Activity screen = Screens.fromCard((Integer) card[0], (Class<? extends Activity>) card[1]);
            for (int view : (int[]) card[2]) {
                // The message names the screen class and the view id, so a failure shows which
                // pair is missing.
                assertNotNull(card[1] + " view " + view, screen.findViewById(view));
            }
        }
    }

    @Test
    public void menuOpensAboutAndSharesTheAppThroughAChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // The returned screen is discarded; this call only checks that About was started.
        Screens.next(main, About.class);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Share starts a chooser wrapping the real send intent, so the send intent is read from
        // the chooser's EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text joins the app name, a store link and an invitation in one string.
        assertEquals("Indian Railway https://play.google.com/store/apps/details?id=com.example.railway Please check this out.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
