/*
 * Shows three lines taken once from GlobalDetails when the screen is created: the paid round
 * count, the free rounds left and the paid flag. Free rounds left is tot_free_round minus
 * free_rnd, e.g. 20 minus 5 shows 15. Later changes to these statics do not update the screen.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;

/**
 * Shows the player's rounds: paid rounds, free rounds left and whether the account is paid.
 */
public class MakeMoney extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_money);
        getSupportActionBar().setTitle("Rounds");

        ((TextView) findViewById(R.id.paid_rounds)).setText("Paid rounds: " + GlobalDetails.rnd);
        ((TextView) findViewById(R.id.free_rounds)).setText("Free rounds left: " + (GlobalDetails.tot_free_round - GlobalDetails.free_rnd));
        ((TextView) findViewById(R.id.account_state)).setText(GlobalDetails.paid ? "Account: paid" : "Account: not paid");
    }
}
