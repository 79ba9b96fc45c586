/*
 * Shows one clan's profile screen from the realtime database under the current server node: name,
 * points badge, logo, wall colour, verified mark, puzzle progress, members and a live message
 * board. onCreate finds the views, starts one-shot reads of the competition flags, then reads the
 * clan record once. That callback fills the fields (leader, code, maxp, verified, creator,
 * cr_date) that the settings, message, join and member-removal handlers read later, so those
 * handlers depend on the record having arrived. The only lasting listener is on the clan's msgs
 * node; it is added after the user's clan is confirmed and removed in onDestroy.
 */
package com.ralretec.omimultiplay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.InternalProcess;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClanDetails extends AppCompatActivity {
    private ImageView logo;
    /**
     * Filled from the record's "creater" key and shown only in the read-only details dialog.
     */
    private String creator;
    /**
     * Set when the record has any c_ver value. The join flow uses it to let a player whose
     * m_clan_id names another clan join anyway.
     */
    boolean verified;
    TextView cname;
    ImageView img;
    TextView katagana;
    ListView mem_list,msg_list;
    /**
     * Sender keys whose messages are listed. It is the backing list of msgAdapter, so clearing and
     * refilling it, then calling notifyDataSetChanged, redraws the board.
     */
    ArrayList msgSenders;
    /**
     * Message text per sender key, read by msgAdapter.getView when it fills a row.
     */
    HashMap<String,String> msgTexts;
    msgAdapter msgAdapter;
    /**
     * Member capacity. It defaults to 12 and is replaced by max_c when present. Joining needs the
     * current member count to be below it, so 12 members with maxp 12 gives "Clan is full".
     */
    int maxp=12;
    /**
     * leader holds the value read from gamers_short, and leader-only actions compare it with
     * GlobalDetails.ufirename. It stays null until that read returns, so those checks fail until
     * then. cr_date is the st_date string, parsed as epoch milliseconds when shown.
     */
    private String leader,cr_date;
    /**
     * Clan key from the intent. It is the child name for every clan_dets, clan_names and clan_id
     * read or write on this screen.
     */
    String c_name;
    /**
     * Puzzle images and point labels share the keys "pz1" to "pz25", so one key finds both the
     * thumbnail and the label of one puzzle.
     */
    HashMap<String,ImageView> puzzules;
    HashMap<String,TextView> prlist;
    LinearLayout cwall;
    /**
     * Both start false and only ever become true, from the one-shot reads below. While either is
     * true, the leader cannot remove members.
     */
    boolean competitionStarted,competitionOn;
    ImageView ver;
    TextView vtext;
    /**
     * clan_name is the editable display name. code is the join pin; the join dialog compares typed
     * text with it exactly.
     */
    String clan_name,code;
    /**
     * Kept so onDestroy can detach the live msgs listener. It stays null when the board was never
     * opened.
     */
    ValueEventListener msgsListener;
    HashMap<String,String> tscores;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps in the reverse scene animation for the default one after the activity finishes.
        overridePendingTransition( R.anim.scene_trans_back_in,R.anim.scene_trans_back_out);
    }

    // The board is heard only while this screen lives.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // It is null when the user was neither a member of this clan nor one of the staff
        // accounts, or when the record never loaded, so there is nothing to remove.
        if (msgsListener != null)
            ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("msgs").removeEventListener(msgsListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_details);
        // The adapter keeps this same list object, so later changes to msgSenders reach the
        // ListView without creating a new adapter.
        msgSenders=new ArrayList();
        msgTexts=new HashMap<>();
        msgAdapter=new msgAdapter(msgSenders);
        tscores=new HashMap<>();
        getSupportActionBar().hide();
        Button join=findViewById(R.id.clde_btn_join);
        Button admin_panel=findViewById(R.id.clde_btn_dets);
        cwall=findViewById(R.id.clan_wall);
        ver=findViewById(R.id.c_ver);
        vtext=findViewById(R.id.verified);

        puzzules=new HashMap<>();
        prlist=new HashMap<>();

        puzzules.put("pz1",(ImageView)findViewById(R.id.pz_1));
        puzzules.put("pz2",(ImageView)findViewById(R.id.pz_2));
        puzzules.put("pz3",(ImageView)findViewById(R.id.pz_3));
        puzzules.put("pz4",(ImageView)findViewById(R.id.pz_4));
        puzzules.put("pz5",(ImageView)findViewById(R.id.pz_5));
        puzzules.put("pz6",(ImageView)findViewById(R.id.pz_6));
        puzzules.put("pz7",(ImageView)findViewById(R.id.pz_7));
        puzzules.put("pz8",(ImageView)findViewById(R.id.pz_8));
        puzzules.put("pz9",(ImageView)findViewById(R.id.pz_9));
        puzzules.put("pz10",(ImageView)findViewById(R.id.pz_10));
        puzzules.put("pz11",(ImageView)findViewById(R.id.pz_11));
        puzzules.put("pz12",(ImageView)findViewById(R.id.pz_12));
        puzzules.put("pz13",(ImageView)findViewById(R.id.pz_13));
        puzzules.put("pz14",(ImageView)findViewById(R.id.pz_14));
        puzzules.put("pz15",(ImageView)findViewById(R.id.pz_15));
        puzzules.put("pz16",(ImageView)findViewById(R.id.pz_16));
        puzzules.put("pz17",(ImageView)findViewById(R.id.pz_17));
        puzzules.put("pz18",(ImageView)findViewById(R.id.pz_18));
        puzzules.put("pz19",(ImageView)findViewById(R.id.pz_19));
        puzzules.put("pz20",(ImageView)findViewById(R.id.pz_20));
        puzzules.put("pz21",(ImageView)findViewById(R.id.pz_21));
        puzzules.put("pz22",(ImageView)findViewById(R.id.pz_22));
        puzzules.put("pz23",(ImageView)findViewById(R.id.pz_23));
        puzzules.put("pz24",(ImageView)findViewById(R.id.pz_24));
        puzzules.put("pz25",(ImageView)findViewById(R.id.pz_25));

        prlist.put("pz1",(TextView)findViewById(R.id.pr1));
        prlist.put("pz2",(TextView)findViewById(R.id.pr2));
        prlist.put("pz3",(TextView)findViewById(R.id.pr3));
        prlist.put("pz4",(TextView)findViewById(R.id.pr4));
        prlist.put("pz5",(TextView)findViewById(R.id.pr5));
        prlist.put("pz6",(TextView)findViewById(R.id.pr6));
        prlist.put("pz7",(TextView)findViewById(R.id.pr7));
        prlist.put("pz8",(TextView)findViewById(R.id.pr8));
        prlist.put("pz9",(TextView)findViewById(R.id.pr9));
        prlist.put("pz10",(TextView)findViewById(R.id.pr10));
        prlist.put("pz11",(TextView)findViewById(R.id.pr11));
        prlist.put("pz12",(TextView)findViewById(R.id.pr12));
        prlist.put("pz13",(TextView)findViewById(R.id.pr13));
        prlist.put("pz14",(TextView)findViewById(R.id.pr14));
        prlist.put("pz15",(TextView)findViewById(R.id.pr15));
        prlist.put("pz16",(TextView)findViewById(R.id.pr16));
        prlist.put("pz17",(TextView)findViewById(R.id.pr17));
        prlist.put("pz18",(TextView)findViewById(R.id.pr18));
        prlist.put("pz19",(TextView)findViewById(R.id.pr19));
        prlist.put("pz20",(TextView)findViewById(R.id.pr20));
        prlist.put("pz21",(TextView)findViewById(R.id.pr21));
        prlist.put("pz22",(TextView)findViewById(R.id.pr22));
        prlist.put("pz23",(TextView)findViewById(R.id.pr23));
        prlist.put("pz24",(TextView)findViewById(R.id.pr24));
        prlist.put("pz25",(TextView)findViewById(R.id.pr25));

        // One-shot reads with no error handling. Until they return, both flags stay false.
        ServerSide.dbRef.child(GlobalDetails.server).child("competition").child("start").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only the exact string "yes" counts. A missing node or any other value leaves the
                // flag false.
                if (snapshot.exists()&&snapshot.getValue().equals("yes"))
                    competitionStarted=true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        ServerSide.dbRef.child(GlobalDetails.server).child("competition").child("on").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()&&snapshot.getValue().equals("yes"))
                    competitionOn=true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        admin_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's clan_id is read fresh on every tap, so the choice of dialog reflects
                // membership at that moment rather than when the screen opened.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try{
                        if (snapshot.exists()){
                            if (snapshot.getValue().toString().equals(c_name)){
                                    // Only the leader of the clan being viewed gets the editable
                                    // settings. Members, outsiders and users with no clan all get
                                    // the same read-only details dialog.
                                    if (GlobalDetails.ufirename.equals(leader)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ClanDetails.this);
                                        builder.setTitle("Clan settings");
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View dialogView = inflater.inflate(R.layout.custom_change_clan_dets, null);
                                        builder.setView(dialogView);
                                        builder.setIcon(R.drawable.clan_pos_1);
                                        EditText name = dialogView.findViewById(R.id.clan_name);
                                        name.setText(clan_name);
                                        EditText entry_no = dialogView.findViewById(R.id.entry_no);
                                        entry_no.setText(code);
                                        builder.setPositiveButton("save", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Name and join code are written as two separate
                                                // values, exactly as typed, including empty text.
                                                // The screen's own title and code are not refreshed
                                                // until the record is read again.
                                                ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("c_name").setValue(name.getText().toString());
                                                ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("join_code").setValue(entry_no.getText().toString());
                                                Toast.makeText(ClanDetails.this, "It's done", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // Opens the colour picker as a second dialog on top of the
                                        // settings dialog. The colour is saved independently of
                                        // the settings save button.
                                        Button cwc = dialogView.findViewById(R.id.cwc);
                                        cwc.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                saveWallColor();
                                            }
                                        });
                                        builder.setNegativeButton("cancel", null);
                                        builder.show();
                                    }
                                    else{
                                        AlertDialog.Builder builder=new AlertDialog.Builder(ClanDetails.this);
                                        builder.setTitle("Clan details");
                                        // cr_date is read as milliseconds since the epoch and
                                        // formatted in the device time zone. For example
                                        // "86400000" shows as 1970-01-02 in a UTC zone.
                                        builder.setMessage("Made by : " + creator + "\n\nCreated date : " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(cr_date))));
                                        builder.setPositiveButton("Ok", null);
                                        builder.show();
                                    }
                            }else{
                                AlertDialog.Builder builder=new AlertDialog.Builder(ClanDetails.this);
                                builder.setTitle("Clan details");
                                builder.setMessage("Made by : " + creator + "\n\nCreated date : " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(cr_date))));
                                builder.setPositiveButton("Ok", null);
                                builder.show();
                            }
                        }else{
                            AlertDialog.Builder builder=new AlertDialog.Builder(ClanDetails.this);
                            builder.setTitle("Clan details");
                            builder.setMessage("Made by : " + creator + "\n\nCreated date : " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(cr_date))));
                            builder.setPositiveButton("Ok", null);
                            builder.show();
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });
        Button msg=findViewById(R.id.clde_btn_msg);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fresh membership check as the settings button. Only members of this clan
                // get the message dialog; everyone else gets a toast.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            if (snapshot.getValue().toString().equals(c_name)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ClanDetails.this);
                                builder.setTitle("Put a message");
                                builder.setIcon(R.drawable.icn);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.custome_enter_one, null);
                                builder.setView(dialogView);
                                EditText msgInput = dialogView.findViewById(R.id.pin_id);
                                msgInput.setBackgroundColor(Color.parseColor("#55000000"));
                                msgInput.setHint("Message");
                                msgInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Empty input sends nothing.
                                        if (!msgInput.getText().toString().isEmpty()) {
                                            // The message is stored under the sender's key, so
                                            // each member has at most one message on the board and
                                            // a new one replaces the old. The live listener then
                                            // redraws the list.
                                            ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("msgs").child(GlobalDetails.ufirename).setValue(msgInput.getText().toString());
                                        }
                                    }
                                });
                                builder.setNegativeButton("No", null);
                                builder.show();
                            } else {
                                Toast.makeText(ClanDetails.this, "You are not in this clan", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ClanDetails.this, "You haven't join this clan yet", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });
        // Read here, after the button handlers are set. Those handlers only read c_name when
        // tapped, so they see this value.
        c_name=getIntent().getStringExtra("c_name");
        String pos = getIntent().getStringExtra("pos");
        // A cached rank in GlobalDetails.cpos wins over the intent extra. With neither, pos
        // becomes "" and the label shows just "#".
        if (GlobalDetails.cpos!=null && GlobalDetails.cpos.containsKey(c_name))
            pos=GlobalDetails.cpos.get(c_name);
        else if (pos==null)
            pos="";
        img=findViewById(R.id.clde_star);
        logo=findViewById(R.id.clde_img);
        cname=findViewById(R.id.clde_name);
        ((TextView)findViewById(R.id.clan_position)).setText("#"+pos);
        katagana=findViewById(R.id.clde_kata_count);

        msg_list=findViewById(R.id.clde_mem_msgs);
        mem_list=findViewById(R.id.clde_mem_set);
        msg_list.setAdapter(msgAdapter);

        // Single read of the whole clan record. Every field the later handlers need is filled in
        // this callback, and member list setup and board setup start from it.
        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    HashMap<String,Object> value= (HashMap<String, Object>) snapshot.getValue();
                    creator=value.get("creater").toString();
                    // Dots in the leader key become '*', because realtime database keys cannot
                    // contain '.'. The nested read finishes on its own, after the rest of this
                    // callback.
                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers_short").child(value.get("leader").toString().replace(".","*")).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists())
                                leader=snapshot.getValue().toString();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    // A missing max_c keeps the default of 12. A value that is not an integer
                    // makes Integer.parseInt throw out of this callback.
                    maxp=(value.get("max_c")!=null)?Integer.parseInt(value.get("max_c").toString()):12;
                    clan_name=value.get("c_name").toString();
                    cr_date=value.get("st_date").toString();
                    code=value.get("join_code").toString();
                    // c_color holds a "#rrggbb" string such as the one saveWallColor writes, for
                    // example "#0ac805".
                    if (value.get("c_color")!=null)
                        cwall.setBackgroundColor(Color.parseColor(value.get("c_color").toString()));

                    // Uses the clan's own logo when set, otherwise a fixed default image.
                    if (value.get("clogo")!=null)
                        Picasso.get().load(Uri.parse(value.get("clogo").toString())).into(logo);
                    else
                        Picasso.get().load(Uri.parse("https://firebasestorage.googleapis.com/v0/b/sample-project.appspot.com/o/app_imgs%2Fz_omi_round.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")).into(logo);

                    // Only the presence of c_ver matters; its value is never read.
                    if (value.get("c_ver")!=null){
                        verified=true;
                        ver.setVisibility(View.VISIBLE);
                    }
                    else{
                        vtext.setText("Not verified");
                    }
                    // Keys of complete_pzs mark finished puzzles; the values are not used.
                    HashMap<String,String> pzmap= (HashMap<String, String>) value.get("complete_pzs");
                    // Every puzzle in GlobalDetails.pz_data gets a points label and a tap that
                    // opens PuzzelRoom with the puzzle key and this clan's key. Each key must be
                    // one of pz1 to pz25, or prlist.get returns null.
                    if (GlobalDetails.pz_data!=null){
                        for(String k:GlobalDetails.pz_data.keySet()){
                            HashMap<String, Object> pzInfo = GlobalDetails.pz_data.get(k);
                            prlist.get(k).setText("Points "+pzInfo.get("kata").toString());
                            puzzules.get(k).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ClanDetails.this,PuzzelRoom.class).putExtra("pz",k).putExtra("clan_id",c_name));
                                }
                            });
                        }
                    }
                    // A second pass over finished puzzles adds "(Completed)" to the label and
                    // loads the thumbnail. Keys missing from pz_data are skipped.
                    if (pzmap!=null && GlobalDetails.pz_data!=null){
                        for(String m:pzmap.keySet()){
                            HashMap<String, Object> pzInfo = GlobalDetails.pz_data.get(m);
                            if (pzInfo!=null){
                                prlist.get(m).setText("Points "+pzInfo.get("kata").toString()+" (Completed)");
                                Picasso.get().load(Uri.parse(pzInfo.get("thumb").toString())).into(puzzules.get(m));
                            }
                        }
                    }

                    // Badge thresholds are strictly greater-than. For example, 5000 points fails
                    // kata>5000 and gets second_l, 5001 gets first_l, and 100 or less gets
                    // seventh_l.
                    int kata = Integer.parseInt(value.get("kata").toString());
                    if (kata>100000)
                        img.setImageResource(R.drawable.clan_pos_100k);
                    else if (kata>50000)
                        img.setImageResource(R.drawable.clan_pos_1);
                    else if (kata>20000)
                        img.setImageResource(R.drawable.clan_pos_2);
                    else if (kata>10000)
                        img.setImageResource(R.drawable.clan_pos_3);
                    else if (kata>5000)
                        img.setImageResource(R.drawable.first_l);
                    else if (kata>2500)
                        img.setImageResource(R.drawable.second_l);
                    else if (kata>1000)
                        img.setImageResource(R.drawable.third_l);
                    else if (kata>500)
                        img.setImageResource(R.drawable.fourth_l);
                    else if (kata>250)
                        img.setImageResource(R.drawable.fifth_l);
                    else if (kata>100)
                        img.setImageResource(R.drawable.sixth_l);
                    else
                        img.setImageResource(R.drawable.seventh_l);

                    cname.setText(value.get("c_name").toString());
                    katagana.setText("Points "+kata);

                    // Members map keyed by user key. It is a snapshot from this single read and is
                    // reused later to filter the message board.
                    HashMap<String,String> mm= (HashMap<String, String>) value.get("members");
                    HashMap<String,String> msgBox=(HashMap<String, String>) value.get("msgs");

                    ArrayList al=new ArrayList();
                    // A clan with no members map is treated as broken: its clan_names and
                    // clan_dets nodes are deleted and the screen is left.
                    if (mm==null){
                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_names").child(c_name).removeValue();
                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).removeValue();
                        onBackPressed();
                        Toast.makeText(ClanDetails.this, "Clan error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Member order follows HashMap key iteration, not join order or score.
                    for (Object m:mm.keySet())
                        al.add(m);
                    // Non-members see only the join button; members see only the message button.
                    if(!al.contains(GlobalDetails.ufirename))
                        msg.setVisibility(View.GONE);
                    else
                        join.setVisibility(View.GONE);
                    // Each position's row is built once and cached in p, so convertView is ignored
                    // and the database reads for a row happen only on its first display. Because
                    // al is fixed here, a removed member stays listed until the screen is
                    // reopened.
                    class CAdapt extends ArrayAdapter{
                        // Row views cached by position
                        HashMap<Integer,View> p;
                        CAdapt() {
                            super(ClanDetails.this, R.layout.custome_score, al);
                            p=new HashMap<>();
                        }
                        @Override
                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            View single;
                            if (!p.containsKey(position)) {
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View row = inflater.inflate(R.layout.custome_score, null);
                                TextView nm = row.findViewById(R.id.image_score_text);
                                ImageView im = row.findViewById(R.id.place_image);
                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the leader's taps do anything; other users' taps on
                                        // a row are ignored apart from the name tap.
                                        if (GlobalDetails.ufirename.equals(leader)) {
                                            if (!competitionStarted && !competitionOn) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ClanDetails.this);
                                                builder.setTitle("Remove");
                                                builder.setIcon(R.drawable.block);
                                                builder.setMessage("Confirm to remove. can not be undone.");
                                                builder.setPositiveButton("remove", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // position is fixed when the row is built, and al
                                                        // never changes, so it still names the tapped
                                                        // member. The member entry and that player's clan_id
                                                        // are removed as two separate writes.
                                                        String s = al.get(position).toString();
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("members").child(s).removeValue();
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(s).child("clan_id").removeValue();
                                                    }
                                                });
                                                builder.setNegativeButton("cancel", null);
                                                builder.show();
                                            } else {
                                                Toast.makeText(ClanDetails.this, "Can't remove during the competition", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                                // Per-row chain: the player's profile gives name and picture, then
                                // a second read adds their t_score.
                                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(al.get(position).toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            HashMap<String, Object> val = (HashMap<String, Object>) snapshot.getValue();
                                            String image = val.get("img").toString();
                                            // One staff account sees the display name followed by
                                            // " @@ " and the user key. Everyone else sees only the
                                            // display name.
                                            String name = GlobalDetails.email.equals("admin@mail.example")
                                                    ? val.get("maid_name").toString() + " @@ " + al.get(position).toString()
                                                    : val.get("maid_name").toString();

                                            ServerSide.dbRef.child(GlobalDetails.server).child("t_score").child(al.get(position).toString()).child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    // A player with no score node shows ": 0".
                                                    if (snapshot.exists())
                                                        nm.setText(name+" : "+snapshot.getValue().toString());
                                                    else
                                                        nm.setText(name+" : 0");
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                            // Tapping the name opens that player's profile,
                                            // passing the user key as "un".
                                            nm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(ClanDetails.this, PlayerProfile.class).putExtra("un", al.get(position).toString()));
                                                }
                                            });
                                            try {
                                                Picasso.get().load(Uri.parse(image)).transform(new CircleTransform()).fit().centerCrop().into(im);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                                // Cached before the async reads finish; their callbacks then fill
                                // this same cached row.
                                p.put(position, row);
                                single = row;
                            }
                            else {
                                single = p.get(position);
                            }

                            return single;
                        }
                    }
                    mem_list.setAdapter(new CAdapt());

                        // Decides whether the board is shown. A user in another clan who is not
                        // one of three staff accounts gets the member list enlarged and the board
                        // hidden. Members of this clan, or staff with any clan, get a live
                        // listener. Users with no clan_id get the board hidden, staff included.
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()){
                                    if ((!snapshot.getValue().toString().equals(c_name))
                                            && !GlobalDetails.email.equals("moderator@mail.example")
                                            && !GlobalDetails.email.equals("developer@mail.example")
                                            && !GlobalDetails.email.equals("admin@mail.example")){
                                        // Height 0 with weight 10 lets the member list take the
                                        // space the hidden board leaves.
                                        mem_list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,10));
                                        msg_list.setVisibility(View.GONE);
                                        findViewById(R.id.textView17).setVisibility(View.GONE);
                                    }
                                    else{
                                        msgsListener = ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("msgs").addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // Every change rebuilds the board from scratch. Only
                                                // senders still in the members snapshot mm are
                                                // shown, so messages left by removed members stay
                                                // hidden.
                                                msgSenders.clear();
                                                msgTexts.clear();
                                                if (snapshot.exists()){
                                                    HashMap<String,String> hm= (HashMap<String, String>) snapshot.getValue();
                                                    for (String m:hm.keySet()){
                                                        if (mm.containsKey(m)){
                                                            msgSenders.add(m);
                                                            msgTexts.put(m,hm.get(m));
                                                        }
                                                    }
                                                }
                                                msgAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }else{
                                    msg_list.setVisibility(View.GONE);
                                    findViewById(R.id.textView17).setVisibility(View.GONE);
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });

                }else{
                    Toast.makeText(ClanDetails.this, "Clan error", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // Join steps: the pin must equal code, the user must have no clan_id, the clan must be
        // below maxp members, and the user's key and made_name must be set; then the m_clan_id
        // check.
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(ClanDetails.this);
                builder.setTitle("Please enter the join pin no");
                builder.setIcon(R.drawable.icn);
                LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custome_enter_one,null);
                builder.setView(dialogView);
                EditText pin=dialogView.findViewById(R.id.pin_id);
                pin.setBackgroundColor(Color.parseColor("#55000000"));
                pin.setHint("Pin no");
                builder.setPositiveButton("Enter", (dialog, which) -> {
                    if (pin.getText().toString().equals(code)){
                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Any existing clan_id blocks joining, even when it names this
                                // same clan.
                                if (!snapshot.exists()){
                                    ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("members").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // If the members node is missing, nothing happens and
                                            // no message is shown.
                                            if (snapshot.exists()){
                                                HashMap h= (HashMap) snapshot.getValue();
                                                if (h.size()<maxp){
                                                    if (GlobalDetails.ufirename!=null && GlobalDetails.made_name!=null){
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("m_clan_id").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if (snapshot.exists()){
                                                                    // A different m_clan_id blocks joining only when
                                                                    // this clan is unverified. A matching or absent
                                                                    // m_clan_id always lets the user join.
                                                                    if (!snapshot.getValue().toString().equals(c_name)&&!verified){
                                                                        Toast.makeText(ClanDetails.this, "You have already involved with a clan or this is not a verified clan!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                    else{
                                                                        // Member entry and clan_id are written separately.
                                                                        // The toast asks the user to reopen the screen
                                                                        // because the buttons and member list come from the
                                                                        // earlier single read.
                                                                        ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("members").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name);
                                                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").setValue(c_name);
                                                                        Toast.makeText(ClanDetails.this, "Welcome to the clan. (go back and come)", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }else{
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("members").child(GlobalDetails.ufirename).setValue(GlobalDetails.made_name);
                                                                    ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("clan_id").setValue(c_name);
                                                                    Toast.makeText(ClanDetails.this, "Welcome to the clan. (go back and come)", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });
                                                    }
                                                    else{
                                                        Toast.makeText(ClanDetails.this, "Error. please restart the game", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else{
                                                    Toast.makeText(ClanDetails.this, "Clan is full", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                }
                                else{
                                    Toast.makeText(ClanDetails.this, "You were in a clan.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                    else{
                        Toast.makeText(ClanDetails.this, "Wrong pin no", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("Not now", null);
                builder.show();
            }
        });
    }
    /**
     * Three seek bars mix an RGB preview. Save stores the colour as "#rrggbb" in c_color and
     * applies it to the wall at once.
     */
    private void saveWallColor() {
        AlertDialog.Builder builder=new AlertDialog.Builder(ClanDetails.this);
        builder.setTitle("Pick a color");
        LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_color_picker,null);
        builder.setView(dialogView);
        ImageView cp=dialogView.findViewById(R.id.color_plate);
        SeekBar r=dialogView.findViewById(R.id.change_r);
        SeekBar g=dialogView.findViewById(R.id.change_g);
        SeekBar b=dialogView.findViewById(R.id.change_b);
        r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each listener rebuilds the colour from all three bars, so moving any bar shows
                // the full mix. Color.rgb takes each channel as 0 to 255.
                cp.setBackgroundColor(Color.rgb(r.getProgress(),g.getProgress(),b.getProgress()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        g.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cp.setBackgroundColor(Color.rgb(r.getProgress(),g.getProgress(),b.getProgress()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cp.setBackgroundColor(Color.rgb(r.getProgress(),g.getProgress(),b.getProgress()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each channel becomes hex and is padded to two digits. For example 10, 200, 5
                // gives "a", "c8", "5", so the stored value is "#0ac805", the six-digit form
                // Color.parseColor accepts.
                String h1=Integer.toHexString(r.getProgress());
                String h2=Integer.toHexString(g.getProgress());
                String h3=Integer.toHexString(b.getProgress());

                StringBuilder build = new StringBuilder("#");
                build.append((h1.length()<2)?"0"+h1:h1);
                build.append((h2.length()<2)?"0"+h2:h2);
                build.append((h3.length()<2)?"0"+h3:h3);
                String cf = build.toString();
                // The same string is what onCreate later parses when it applies c_color.
                ServerSide.dbRef.child(GlobalDetails.server).child("clan_dets").child(c_name).child("c_color").setValue(cf);
                cwall.setBackgroundColor(Color.parseColor(cf));
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }
    /**
     * Lists board messages. Display name and picture are cached per sender key across getView
     * calls: the first call for a sender reads their profile and fills the row when the read
     * returns, and later calls fill the row from the cache at once. A new row is inflated on every
     * call; convertView is ignored.
     */
    class msgAdapter extends ArrayAdapter{
        ArrayList ar;
        HashMap<String,String> mnames=new HashMap<>();
        HashMap<String,String> img=new HashMap<>();
        msgAdapter(ArrayList ar ) {
            super(ClanDetails.this, R.layout.custome_score,ar);
            this.ar=ar;
            System.out.println(ar);
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.custome_score, null);
            TextView nm = row.findViewById(R.id.image_score_text);
            ImageView im = row.findViewById(R.id.place_image);
            String un=ar.get(position).toString();
            // Several getView calls for the same sender before the first read returns each start
            // their own read. The cache fills when any of them returns.
            if (!mnames.containsKey(un)){
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(un).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            HashMap<String,Object> val= (HashMap) snapshot.getValue();
                            String image = val.get("img").toString();
                            String name = val.get("maid_name").toString();
                            mnames.put(un,name);
                            img.put(un,image);
                            // The text comes from msgTexts at callback time, so it shows the
                            // latest message even if the board changed while the read was pending.
                            nm.setText(name + " : " + InternalProcess.nullCheck(msgTexts.get(un),""));
                            try {
                                Picasso.get().load(Uri.parse(image)).transform(new CircleTransform()).fit().centerCrop().into(im);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }else{
                nm.setText(mnames.get(un) + " : " + InternalProcess.nullCheck(msgTexts.get(un),""));
                try {
                    Picasso.get().load(Uri.parse(img.get(un))).transform(new CircleTransform()).fit().centerCrop().into(im);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
                return row;
        }
    }
    /** Crops images into a circle. */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centred square of the source. For example, 300x200 gives size 200, x 50, y
            // 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso's Transformation contract wants the input recycled when a different bitmap
            // is returned. createBitmap may return the source itself when nothing is cropped, so
            // it is recycled only when they differ.
            if (squaredBitmap != source) {
                source.recycle();
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The clamping shader paints the square image, and drawing a circle of radius size/2
            // at its centre leaves the corners transparent.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            squaredBitmap.recycle();
            return bitmap;
        }
        @Override
        public String key() {
            // Picasso uses this key in its cache keys, so circled results are stored apart from
            // plain loads of the same image.
            return "circle";
        }
    }
}
