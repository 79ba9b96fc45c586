/*
 * Shows the maze leaderboard by reading the whole maze_score node once, grouping entries by wins
 * and then by score, and listing them with the most wins first and, among equal wins, the highest
 * score first. sc_set is the same list the adapter displays, so the listener fills it in place and
 * then calls notifyDataSetChanged. If the node is absent or the read is cancelled, the list stays
 * empty.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NavigableSet;
import java.util.TreeMap;

public class MazeScore extends AppCompatActivity {
    /**
     * Display rows as formatted strings; must stay the list instance given to the adapter, since
     * rows are added to it after the adapter is built.
     */
    ArrayList sc_set;
    ListView scoreList;
    ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maze_score);
        sc_set=new ArrayList();
        scoreList=findViewById(R.id.score_list);
        adapter=new ArrayAdapter(MazeScore.this, R.layout.simple_list_highlight_trans,sc_set);
        scoreList.setAdapter(adapter);
        ServerSide.dbRef.child(GlobalDetails.server).child("maze_score").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // Each child is a map with wins, score and name; toString followed by parseInt
                    // accepts both numbers and numeric strings from the server, while a missing
                    // field throws out of the listener.
                    HashMap scoreBackup= (HashMap) snapshot.getValue();
                    // wins -> (score -> names)
                    TreeMap sort_score=new TreeMap();
                    for(Object sc:scoreBackup.values()){
                        HashMap sc_det=(HashMap)sc;
                        int wins=Integer.parseInt(sc_det.get("wins").toString());
                        int score=Integer.parseInt(sc_det.get("score").toString());
                        String name=sc_det.get("name").toString();
                        // Players sharing both wins and score end up in one names list, in the
                        // order the HashMap yields them.
                        if(sort_score.containsKey(wins)){
                            TreeMap temp= (TreeMap) sort_score.get(wins);
                            if(temp.containsKey(score)){
                                ArrayList wns= (ArrayList) temp.get(score);
                                wns.add(name);
                            }else{
                                ArrayList wns=new ArrayList();
                                wns.add(name);
                                temp.put(score,wns);
                            }
                        }else{
                            TreeMap map_sc=new TreeMap();
                            ArrayList wns=new ArrayList();
                            wns.add(sc_det.get("name").toString());
                            map_sc.put(score,wns);
                            sort_score.put(wins,map_sc);
                        }
                    }

                    // Worked order: entries (A, 3 wins, score 50), (B, 3, 80) and (C, 5, 10) come
                    // out as C, then B, then A, because both key sets are walked in descending
                    // order.
                    NavigableSet wkey=sort_score.descendingKeySet();
                    for(Object wnKey:wkey){
                        // TreeMap keys are boxed Integers; the cast unboxes, and the lookup below
                        // boxes wins again to an equal key.
                        int wins= (int) wnKey;
                        NavigableSet sckey=((TreeMap)sort_score.get(wnKey)).descendingKeySet();
                        for(Object scoreKey:sckey){
                            int sc=(int) scoreKey;
                            ArrayList names=(ArrayList) ((TreeMap)sort_score.get(wins)).get(sc);
                            for(Object nameOnly:names){
                                String nmone= (String) nameOnly;
                                // Row format, e.g. "C     wins - 5   score: 10".
                                sc_set.add(nmone+"     wins - "+wins+"   score: "+sc);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
