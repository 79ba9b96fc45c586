/*
 * Shows the shop screen by inflating its layout; no other behaviour is attached here.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OmiShop extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omi_shop);
    }
}
