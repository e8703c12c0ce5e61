/*
 * Shows the home screen of nine cards, each opening one railway query screen, plus an options menu
 * with an about entry and a share entry. onCreate looks up every card and registers this activity
 * as the single click listener for all of them. onClick then tells the cards apart by view id
 * alone and starts the matching activity. The menu is inflated once and its selections go through
 * onOptionsItemSelected, separately from the cards.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One card per query screen; each is looked up once in onCreate and used only to attach the
     * click listener.
     */
    private CardView Live, PNRst, Troute, Seat, Fare, Tbt, Arriv, Canc, Resched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Live = findViewById(R.id.live);
        PNRst = findViewById(R.id.pnrst);
        Troute = findViewById(R.id.troute);
        Seat = findViewById(R.id.seat);
        Fare = findViewById(R.id.fare);
        Tbt = findViewById(R.id.tbt);
        Arriv = findViewById(R.id.arrivals);
        Canc = findViewById(R.id.canc);
        Resched = findViewById(R.id.reschedul);

        // All nine cards share this activity as listener, so a card added to the layout also needs
        // a case in onClick or its clicks do nothing.
        Live.setOnClickListener(this);
        PNRst.setOnClickListener(this);
        Troute.setOnClickListener(this);
        Seat.setOnClickListener(this);
        Fare.setOnClickListener(this);
        Tbt.setOnClickListener(this);
        Arriv.setOnClickListener(this);
        Canc.setOnClickListener(this);
        Resched.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the about and share ids are handled here; any other item, such as the Home button,
        // reaches only the superclass call below.
        switch(id){
            case R.id.action_about:
                startActivity(new Intent(MainActivity.this, About.class));
                break;
            case R.id.action_share:
                // ACTION_SEND with a plain-text type lets any app that accepts shared text receive
                // the message, and the chooser asks the user each time which app to use.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "Indian Railway https://play.google.com/store/apps/details?id=com.example.railway Please check this out.";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                break;
        }
        // Reached after either case too, so the result is always what the superclass reports, even
        // for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall through the switch without starting anything.
        switch (v.getId()) {
            case R.id.pnrst:
                startActivity(new Intent(MainActivity.this, PNR.class));
                break;
            case R.id.live:
                startActivity(new Intent(MainActivity.this, LiveTrain.class));
                break;
            case R.id.seat:
                startActivity(new Intent(MainActivity.this, SeatAvailability.class));
                break;
            case R.id.reschedul:
                startActivity(new Intent(MainActivity.this, RescheduledTrain.class));
                break;
            case R.id.canc:
                startActivity(new Intent(MainActivity.this, CancelledTrains.class));
                break;
            case R.id.arrivals:
                startActivity(new Intent(MainActivity.this, TrainArrivals.class));
                break;
            case R.id.fare:
                startActivity(new Intent(MainActivity.this, TrainFareEnquiry.class));
                break;
            case R.id.tbt:
                startActivity(new Intent(MainActivity.this, TrainBetweenStation.class));
                break;
            case R.id.troute:
                startActivity(new Intent(MainActivity.this, TrainRoute.class));
        }
    }
}
