/*
 * Lists the episodes of one TV show, whose id comes from the tvs intent extra, after a single read
 * of tv_show/<id>. Episode names go into a sorted list shown over the show's thumbnail. A
 * name-to-link map decides what a tap opens: paying users get a player, others are sent to
 * MakeMoney.
 */
package com.ralretec.omimultiplay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class Epis extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epis);

        String tvid = getIntent().getStringExtra("tvs");

        final ListView list = findViewById(R.id.ep_list);
        final TextView t = findViewById(R.id.tname);
        final Button bt = findViewById(R.id.bt);

        final ImageView tv_back = findViewById(R.id.tv_back);

        final ArrayList<String> y = new ArrayList<>();

        ServerSide.dbRef.child(GlobalDetails.server).child("tv_show").child(tvid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    HashMap h = (HashMap) snapshot.getValue();

                    t.setText(h.get("name").toString());

                    // episodes is read only through its values, so its child keys play no part.
                    HashMap episodes = (HashMap) h.get("episodes");

                    Collection values = episodes.values();

                    // episode name -> {url, normal}
                    final HashMap j = new HashMap();

                    Iterator it = values.iterator();

                    while (it.hasNext()) {

                        HashMap mo = (HashMap) it.next();

                        y.add((String) mo.get("name"));


                        // Keyed by name, so two episodes with the same name share whichever entry
                        // was put last, while both names still appear in the list.
                        j.put((String) mo.get("name"), new Object[]{mo.get("url"), mo.get("normal")});


                    }

                    // Plain String order, so "Ep 10" sorts before "Ep 2". The click handler looks
                    // up by the sorted name, which keeps the list and the map in step.
                    Collections.sort(y);

                    Picasso.get().load(Uri.parse(h.get("thumb").toString())).into(tv_back);


                    ArrayAdapter arrayAdapter = new ArrayAdapter(Epis.this, R.layout.simple_list_white, y);
                    list.setAdapter(arrayAdapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Checked at tap time, so a change to GlobalDetails.paid takes effect
                            // without a reload.
                            if (GlobalDetails.paid) {


                                Object[] urln = (Object[]) j.get(y.get(position));

                                // Any non-null normal opens VideoP with the url as path; a missing
                                // normal opens WV with it as url.
                                if (urln[1] != null) {

                                    startActivity(new Intent(Epis.this, VideoP.class).putExtra("path", urln[0].toString()));

                                } else {

                                    startActivity(new Intent(Epis.this, WV.class).putExtra("url", urln[0].toString()));

                                }

                            } else {

                                startActivity(new Intent(Epis.this, MakeMoney.class));

                            }

                        }
                    });


                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
}
