/*
 * Shows the game rules, read once from the game_rules node, and has a button that opens HowToPlay.
 * Going back plays a reverse transition.
 */
package com.ralretec.omimultiplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class RulesNote extends AppCompatActivity {

    @Override
    public void onBackPressed(){

        super.onBackPressed();
        this.overridePendingTransition(R.anim.scene_trans_back_in, R.anim.scene_trans_back_out);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules_note);

        final TextView rulesText = findViewById(R.id.rules_note_text);

        // A single read: if the node is missing or the read fails, the text stays as the layout
        // sets it.
        ServerSide.dbRef.child(GlobalDetails.server).child("game_rules").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    // The stored rules use "@" as a line-break marker.
                    rulesText.setText(dataSnapshot.getValue().toString().replace("@","\n"));

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RulesNote.this,HowToPlay.class));
            }
        });

    }
}
