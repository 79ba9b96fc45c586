/*
 * Shows the signed-in player's notifications from the realtime database and lets the player act on
 * each one. loadNotifics reads this user's node under user_notifics once. It fills two parallel
 * lists, the server keys in nids and the entry maps in ar, and tells NAdapter to redraw. NAdapter
 * builds each row from the entry's n_type, usually with a second one-time read of the sender's
 * gamers record for name and picture. It wires taps and long presses that mark entries seen,
 * delete them, write friendships or open other screens. Most actions that delete an entry call
 * loadNotifics again so the shown list follows the server.
 */
package com.ralretec.omimultiplay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.InternalProcess;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.techClasses.CircleTransform;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class PlayerNotifications extends AppCompatActivity {

    ListView nlist;
    NAdapter adp;
    /**
     * Entry maps shown by the adapter. Index i here always belongs with the server key at index i
     * of nids, because both lists are cleared and appended together; row handlers rely on this to
     * address the right server entry.
     */
    ArrayList<HashMap> ar = new ArrayList<>();
    /**
     * Server keys of the shown entries, parallel to ar and rebuilt only inside loadNotifics.
     */
    ArrayList<String> nids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_notifications);
        // The clear button asks for confirmation before deleting this player's entire notification
        // node.
        findViewById(R.id.clear_a_notif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(PlayerNotifications.this);
                ab.setTitle("Confirm");
                ab.setMessage("Clear all notifications ?");
                ab.setIcon(R.drawable.icn);
                ab.setPositiveButton("clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes every entry under this user in one write, then reloads so the
                        // list can switch to its empty state.
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics").child(GlobalDetails.ufirename).removeValue();
                        loadNotifics();
                    }
                });
                ab.setNegativeButton("cancel", null);
                ab.show();
            }
        });

        getSupportActionBar().hide();
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Wait");
        pd.setMessage("Loading...");
        pd.setIcon(R.drawable.icn);

        nlist = findViewById(R.id.notif_list);
        this.adp = new NAdapter();
        nlist.setAdapter(adp);

        loadNotifics();
    }

    private void loadNotifics(){
        // Paid players keep at most 50 entries and others 20. Anything past that count is pruned
        // from the server during each load.
        final int lim = GlobalDetails.paid ? 50 : 20;

        final DatabaseReference ref = ServerSide.dbRef.child(GlobalDetails.server)
                .child("user_notifics").child(GlobalDetails.ufirename);
        // A single read rather than a live listener, so new notifications appear only when this
        // method runs again.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The callback can arrive after the activity has started closing, and
                        // returning early keeps it from touching views that are going away.
                        if(isFinishing()) return;

                        if(dataSnapshot.exists()){
                            // The TreeMap sorts entry keys as strings, and the descending walk
                            // below takes its order from that sort.
                            TreeMap<String, Object> ls = new TreeMap<>((HashMap) dataSnapshot.getValue());

                            nids.clear();
                            ar.clear();

                            // newest first; entries beyond the limit are deleted on the server
                            int i = 0;
                            for(String k: ls.descendingKeySet()){
                                HashMap m = (HashMap) ls.get(k);
                                nids.add(k);
                                ar.add(m);
                                // With lim 20 and 25 entries, i reaches 21 on the 21st key. Keys
                                // 21 to 25 are removed on the server, but all 25 are still added
                                // to the lists for this load.
                                if(++i > lim) ref.child(k).removeValue();
                            }

                            // INVISIBLE, not GONE, so the empty-state label keeps its space in the
                            // layout when hidden.
                            if(nids.size() == 0){
                                findViewById(R.id.no_new_notific).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.no_new_notific).setVisibility(View.INVISIBLE);
                            }
                            adp.notifyDataSetChanged();
                        }else {
                            // There is no node for this user: both lists are cleared together so
                            // they stay aligned, and the empty-state label is shown.
                            nids.clear();
                            ar.clear();
                            adp.notifyDataSetChanged();
                            findViewById(R.id.no_new_notific).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Adapter over ar. Each row is drawn from the entry map at its position and acts on the server
     * entry whose key sits at the same position in nids.
     */
    class NAdapter extends ArrayAdapter{

        NAdapter(){
            super(PlayerNotifications.this, R.layout.custom_notific_item, ar);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView, so each
            // asynchronous callback below writes only into the row it was created for.
            LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View cv = inf.inflate(R.layout.custom_notific_item, null);

            // Declared final so the listeners created below can still read this entry after
            // getView has returned.
            final HashMap hm = ar.get(position);

            // An entry whose saw field reads "no" is highlighted with the accent colour; any other
            // value gives a white row. Tapping a row writes "yes" to saw, so the highlight clears
            // on the next load.
            if(InternalProcess.nullCheck(hm.get("saw"), "").equals("no")) cv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            else cv.setBackgroundColor(getResources().getColor(R.color.white));

            // n_type chooses one of five row kinds. A type matching none of them leaves the row
            // with only its background colour and no handlers.
            if(InternalProcess.nullCheck(hm.get("n_type"), "").equals("friend_req")){
                // Looks up the sender, whose key is in sby, under gamers to get the display name
                // from maid_name and the picture URL from img. The row text stays blank until this
                // read returns, and nothing is filled if the record does not exist.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(hm.get("sby").toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            HashMap detail = (HashMap) dataSnapshot.getValue();
                            ((TextView) cv.findViewById(R.id.notific_title)).setText("Friend request");
                            ImageView iv = cv.findViewById(R.id.notific_icon_m);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the sender's picture opens that player's profile,
                                    // keyed by sby under the extra un.
                                    startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                                }
                            });

                            ImageView ivs = cv.findViewById(R.id.notific_icon_s);
                            Picasso.get().load(R.drawable.fr_req).into(ivs);
                            // The sender's picture is fitted and centre-cropped to the main icon,
                            // then passed through CircleTransform.
                            Picasso.get().load(Uri.parse(detail.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(iv);

                            ((TextView) cv.findViewById(R.id.notific_message)).setText(detail.get("maid_name").toString() +" wants to friend with you...");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Tapping marks the entry seen before asking whether to accept. Cancel closes the
                // dialog and leaves the entry in place, now marked seen.
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).child("saw").setValue("yes");
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerNotifications.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("You want to make a friendship?");

                        builder.setIcon(R.drawable.fr_req);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Friendship is written in both directions, under each player's
                                // own node in frds, so the link exists from either side.
                                ServerSide.dbRef.child(GlobalDetails.server).child("frds")
                                        .child(GlobalDetails.ufirename).child(hm.get("sby").toString()).setValue("ok");

                                ServerSide.dbRef.child(GlobalDetails.server).child("frds")
                                        .child(hm.get("sby").toString()).child(GlobalDetails.ufirename).setValue("ok");

                                // Accepting removes the request entry and reloads the list.
                                ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                        .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The reload runs only after the delete succeeds, so
                                                // the refreshed list no longer contains this
                                                // request.
                                                Toast.makeText(PlayerNotifications.this, "Its done...", Toast.LENGTH_SHORT).show();
                                                loadNotifics();
                                            }
                                        });
                            }
                        });
                        // Declining only deletes the request entry; nothing is written to frds.
                        // The reload again waits for the delete to succeed.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                        .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(PlayerNotifications.this, "Maybe next time...", Toast.LENGTH_SHORT).show();
                                                loadNotifics();
                                            }
                                        });
                            }
                        });
                        builder.setNeutralButton("cancel", null);
                        builder.show();
                    }
                });

                // A long press deletes the entry without confirmation and reloads. The delete is
                // not awaited, unlike the accept and decline paths.
                cv.setLongClickable(true);
                cv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue();
                        loadNotifics();
                        return true;
                    }
                });
            }else if(InternalProcess.nullCheck(hm.get("n_type"), "").equals("post_comment")){
                // The same sender lookup as for friend requests, with the comment icon and text.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(hm.get("sby").toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            HashMap detail = (HashMap) dataSnapshot.getValue();
                            ((TextView) cv.findViewById(R.id.notific_title)).setText("New Comment");
                            ImageView iv = cv.findViewById(R.id.notific_icon_m);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                                }
                            });

                            ImageView ivs = cv.findViewById(R.id.notific_icon_s);
                            Picasso.get().load(R.drawable.comments).into(ivs);
                            Picasso.get().load(Uri.parse(detail.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(iv);

                            ((TextView) cv.findViewById(R.id.notific_message)).setText(detail.get("maid_name").toString() +" commented on your post...");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // The tap handler is attached straight away, independent of the sender lookup.
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).child("saw").setValue("yes");
                        // PostPage is opened without extras; no key from the entry is passed to
                        // it.
                        startActivity(new Intent(PlayerNotifications.this, PostPage.class));
                    }
                });

                cv.setLongClickable(true);
                // The same confirm-free delete and reload as for friend requests.
                cv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue();
                        loadNotifics();
                        return true;
                    }
                });
            }else if(InternalProcess.nullCheck(hm.get("n_type"), "").equals("message")){
                // Unlike most other row kinds, the tap and long-press handlers here are attached
                // only inside this callback. The row does nothing when pressed until the sender
                // record has loaded, and nothing at all if that record does not exist.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(hm.get("sby").toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            final HashMap detail = (HashMap) dataSnapshot.getValue();
                            ((TextView) cv.findViewById(R.id.notific_title)).setText("Private Message");
                            ImageView iv = cv.findViewById(R.id.notific_icon_m);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                                }
                            });

                            ImageView ivs = cv.findViewById(R.id.notific_icon_s);
                            Picasso.get().load(R.drawable.cht_icn).into(ivs);
                            Picasso.get().load(Uri.parse(detail.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(iv);

                            ((TextView) cv.findViewById(R.id.notific_message)).setText(detail.get("maid_name").toString() +" sent you a private message...");

                            cv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                            .child(GlobalDetails.ufirename).child(nids.get(position)).child("saw").setValue("yes");
                                    AlertDialog.Builder ad = new AlertDialog.Builder(PlayerNotifications.this);
                                    ad.setTitle("Message from "+detail.get("maid_name").toString());
                                    // The body comes from the entry's own msg field, while the
                                    // title uses the sender name loaded from gamers.
                                    ad.setMessage(hm.get("msg").toString());
                                    ad.setIcon(R.drawable.cht_icn);
                                    // Reply opens the sender's profile, the same screen as tapping
                                    // the picture.
                                    ad.setPositiveButton("Reply", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                                        }
                                    });
                                    ad.setNegativeButton("Ok",null);
                                    ad.show();
                                }
                            });

                            cv.setLongClickable(true);
                            cv.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                            .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue();
                                    loadNotifics();
                                    return true;
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }else if(InternalProcess.nullCheck(hm.get("n_type"), "").equals("cht_with")){
                // Fills title, icons and text from the sender record. The tap handler below does
                // not depend on this read.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(hm.get("sby").toString())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    HashMap detail = (HashMap) dataSnapshot.getValue();
                                    ((TextView) cv.findViewById(R.id.notific_title)).setText("Comes to chat");
                                    ImageView iv = cv.findViewById(R.id.notific_icon_m);
                                    iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                                        }
                                    });

                                    ImageView ivs = cv.findViewById(R.id.notific_icon_s);
                                    Picasso.get().load(R.drawable.cht_with_player).into(ivs);
                                    Picasso.get().load(Uri.parse(detail.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(iv);

                                    ((TextView) cv.findViewById(R.id.notific_message)).setText(detail.get("maid_name").toString() + " Wants to chat with you");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the entry seen and then deletes it. The list is not reloaded here,
                        // so the row stays on screen until the next load.
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).child("saw").setValue("yes");
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue();
                        // ChatPanel receives the sender key under the extra p.
                        startActivity(new Intent(PlayerNotifications.this, ChatPanel.class).putExtra("p", hm.get("sby").toString()));
                    }
                });
            }else if(InternalProcess.nullCheck(hm.get("n_type"), "").equals("omi_msg")){
                ((TextView) cv.findViewById(R.id.notific_title)).setText("Special message");
                // omi_msg rows do no gamers lookup: sby is shown as plain text and the app icon
                // stands in for a profile picture.
                ImageView iv = cv.findViewById(R.id.notific_icon_m);
                // The icon still opens PlayerProfile with sby as the player key.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(PlayerNotifications.this, PlayerProfile.class).putExtra("un", hm.get("sby").toString()));
                    }
                });

                ImageView ivs = cv.findViewById(R.id.notific_icon_s);
                Picasso.get().load(R.drawable.cht_icn).into(ivs);
                Picasso.get().load(R.drawable.icn).into(iv);

                ((TextView) cv.findViewById(R.id.notific_message)).setText("Special message from "+hm.get("sby"));
                // Tapping marks the entry seen and shows msg in a dialog with only a dismiss
                // button, no reply.
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).child("saw").setValue("yes");
                        AlertDialog.Builder ad = new AlertDialog.Builder(PlayerNotifications.this);
                        ad.setTitle("Message from "+hm.get("sby"));
                        ad.setMessage(hm.get("msg").toString());
                        ad.setIcon(R.drawable.cht_icn);
                        ad.setNegativeButton("Ok",null);
                        ad.show();
                    }
                });

                cv.setLongClickable(true);
                // The same confirm-free delete and reload as the other row kinds.
                cv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics")
                                .child(GlobalDetails.ufirename).child(nids.get(position)).removeValue();
                        loadNotifics();
                        return true;
                    }
                });
            }
            // Returned at once. Rows that depend on a gamers lookup are filled later, when their
            // callback runs.
            return cv;
        }
    }
}
