package com.welrenor.indian.railway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import railwayapi.RailwayApiServer;

/** What the tests do as a user would: open screens from MainActivity, type, tap and wait. */
class Screens {
    private static boolean apiStarted;

    /** Starts the railway API stand-in once on a free loopback port and points railway.api at it. */
    static void startApi() throws Exception {
        if (!apiStarted) {
            ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            int port = free.getLocalPort();
            free.close();
            RailwayApiServer.main(new String[]{String.valueOf(port)});
            System.setProperty("railway.api", "http://127.0.0.1:" + port + "/v2/");
            apiStarted = true;
        }
    }

    /** Taps a card of the home screen and opens the screen it starts. */
    static <T extends Activity> T fromCard(int card, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(card).performClick();
        return next(main, screen);
    }

    /** Opens the screen that the activity started last, which must be of the class given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Taps the button that shows the text given. */
    static void tap(Activity screen, String label) {
        List<View> buttons = new ArrayList<>();
        find(screen.getWindow().getDecorView(), label, buttons);
        assertEquals("buttons showing " + label, 1, buttons.size());
        buttons.get(0).performClick();
    }

    private static void find(View view, String label, List<View> found) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }

    /** Runs the main looper until the condition holds, as background work ends. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for a screen's list and gives each row's texts, joined with " / ". */
    static List<String> rows(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" / ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
