/*
 * Draws one clan puzzle taken from the in-memory GlobalDetails.pz_data map by the pz extra: its
 * thumb image, loaded by Picasso, and its kata value shown as points. It then reads
 * clan_dets/<clan_id>/complete_pzs/<pz> once from the server and reveals the complete marker only
 * if that entry exists. The layout's initial visibility of pz_complete therefore decides what an
 * incomplete puzzle shows.
 */
package com.ralretec.omimultiplay;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Shows the clan puzzle in the "pz" extra (a GlobalDetails.pz_data key) and whether the clan in
 * the "clan_id" extra has completed it.
 */
public class PuzzelRoom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzel_room);
        getSupportActionBar().setTitle("Clan puzzle");

        String pz = getIntent().getStringExtra("pz");
        String clanId = getIntent().getStringExtra("clan_id");
        // pz_data must already hold this key, with thumb and kata entries, before the screen
        // opens; both values are read through toString, so any stored type is shown.
        HashMap puzzle = GlobalDetails.pz_data.get(pz);

        Picasso.get().load(Uri.parse(puzzle.get("thumb").toString())).into((ImageView) findViewById(R.id.pz_image));
        ((TextView) findViewById(R.id.pz_points)).setText("Points " + puzzle.get("kata").toString());

        final TextView complete = findViewById(R.id.pz_complete);
        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(clanId).child("complete_pzs").child(pz).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Any value at the path counts as complete; its content is never read.
                if (snapshot.exists()) {
                    complete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
