package com.welrenor.indian.railway;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import railwayapi.RailwayApiServer;

/**
 * Starts the app as a user would here: the railway API stand-in on a free loopback port, the
 * railway.api setting pointed at it, and MainActivity launched under Robolectric, its host. Prints
 * what the home screen shows. Run by the README's start command, not by its test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        RailwayApiServer.main(new String[]{String.valueOf(port)});
        System.setProperty("railway.api", "http://127.0.0.1:" + port + "/v2/");
        System.out.println("Railway API stand-in at " + System.getProperty("railway.api"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + home.getSupportActionBar().getTitle());
        print(home.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
