/*
 * Reads a PNR number from one field and, on search, starts TablePNR with that text as the "No"
 * extra; the action bar's Up arrow finishes the screen.
 */
package com.welrenor.indian.railway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a PNR number and passes it to TablePNR as the "No" extra.
 */
public class PNR extends AppCompatActivity {

    EditText pnrNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnr);

        pnrNo = findViewById(R.id.pnrNo);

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

    /**
     * The text goes as typed, with no trimming or length check, so an empty field sends an empty
     * "No".
     */
    public void doPNR(View view) {
        String No = pnrNo.getText().toString();
        Intent intent = new Intent(this, TablePNR.class);
        intent.putExtra("No", No);
        startActivity(intent);
    }
}
