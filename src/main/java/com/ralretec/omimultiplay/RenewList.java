/*
 * Shows a leaderboard from the mach_winnigs node. It fetches once the 200 children with the
 * highest all_rounds and scores each as win_rounds times its win ratio. Equal scores are grouped
 * in a TreeMap, which is walked from the highest score with running ranks. A progress dialog
 * covers the load and is dismissed on success, on an empty result and on error.
 */
package com.ralretec.omimultiplay;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class RenewList extends AppCompatActivity {

    ListView rnlist;

    @Override
    public void onBackPressed(){

        super.onBackPressed();
        // Called after super.onBackPressed so that the closing screen uses these reverse
        // animations.
        this.overridePendingTransition(R.anim.scene_trans_back_in, R.anim.scene_trans_back_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_list);

        rnlist = findViewById(R.id.renews_list);

        final ProgressDialog prgrsDg = new ProgressDialog(this);
        prgrsDg.setTitle("Wait");
        prgrsDg.setMessage("Score is loading");
        prgrsDg.setIcon(R.drawable.icn);
        prgrsDg.show();

        // orderByChild with limitToLast(200) keeps the 200 children with the largest all_rounds,
        // read once with no later updates; reading them into a HashMap drops that order, so the
        // ranking is rebuilt below.
        ServerSide.dbRef.child(GlobalDetails.server).child("mach_winnigs").orderByChild("all_rounds").limitToLast(200).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    HashMap tempData = (HashMap) dataSnapshot.getValue();

                    TreeMap<Double,ArrayList> data = new TreeMap<>();

                    for(Object o : tempData.values()){

                        HashMap infoHashMap = (HashMap) o;

                        // Records without win_rounds are logged and skipped. Any record that has
                        // win_rounds must also have all_rounds for the parse below.
                        if(infoHashMap.get("win_rounds")==null){
                            Log.w("aaaaaaaaa ",infoHashMap+"");
                            continue;
                        }



                        double win_rounds = Double.parseDouble(infoHashMap.get("win_rounds").toString());
                        double all_rounds = Double.parseDouble(infoHashMap.get("all_rounds").toString());

                        // Example: 6 wins of 8 gives 6 × 0.75 = 4.5, while 3 of 3 gives only 3.0,
                        // so the score rewards the number of wins as well as the ratio.
                        double score = win_rounds * (win_rounds / all_rounds);

                        ArrayList<HashMap> alist;
                        // Players with equal scores share one list in the order met, and each
                        // still gets its own rank.
                        if(data.containsKey(score)){
                            alist = data.get(score);
                            alist.add(infoHashMap);
                            data.put(score,alist);
                        }else{
                            alist = new ArrayList<>();
                            alist.add(infoHashMap);
                            data.put(score,alist);
                        }
                    }


                    ArrayList<String> details = new ArrayList<>();

                    // descendingMap walks the scores from highest to lowest.
                    Set key_set = data.descendingMap().keySet();

                    // Raised once per listed player, so tied players get consecutive ranks.
                    int rank = 1;

                    NumberFormat formatter = NumberFormat.getInstance();
                    formatter.setMaximumFractionDigits(2);
                    formatter.setMinimumFractionDigits(2);

                    for(Object key : key_set){

                        Double key_num = (Double) key;

                        ArrayList<HashMap> tdata = data.get(key_num);

                        for(HashMap tmap : tdata){

                            double win_rounds = Double.parseDouble(tmap.get("win_rounds").toString());
                            double all_rounds = Double.parseDouble(tmap.get("all_rounds").toString());

                            // A 0/0 record scores 0 × NaN = NaN, which Double ordering puts above
                            // every number, so it would head the list; it is logged instead and
                            // takes no rank.
                            if(win_rounds==0 && all_rounds==0){
                                Log.w("aaaaaaaaa ",tmap.get("un")+"");
                            }else{
                                double score = win_rounds * (win_rounds / all_rounds);

                                // Example row: "1 - name : 4.50" then "6 / 8" on the next line,
                                // with the score always shown to exactly two decimals.
                                String info =   rank+" - "+tmap.get("un")+" : "+formatter.format(score)+"\n" +
                                        tmap.get("win_rounds")+
                                        " / "+
                                        tmap.get("all_rounds");

                                details.add(info);

                                rank++;
                            }

                        }

                    }

                    prgrsDg.dismiss();
                    // ArrayAdapter with only a layout id needs that layout's root to be a
                    // TextView, which shows each string.
                    rnlist.setAdapter(new ArrayAdapter(RenewList.this,R.layout.simple_list_highlight_trans,details));

                }else{
                    prgrsDg.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                prgrsDg.dismiss();

            }
        });

    }
}
