/*
 * Shows a feed of community posts stored under posts_s3 in the realtime database and lets the
 * player create text, image or video posts and comment on them. onCreate loads the newest posts,
 * or the player's own posts when the mpost box is checked, into dr_list; FRListAdapter renders
 * that list through OtherWorksHolder. Scrolling to the end pages older posts using the key held in
 * last, and a swipe calls refresh to rebuild the list. Every write path first checks local round
 * counts, then reads block_users and the device id stored under gamers before writing. Post keys
 * begin with a yyyyMMddHHmmss stamp, so key order is time order, which both paging and comment
 * ordering rely on.
 */
package com.ralretec.omimultiplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.InternalClasses.InternalProcess;
import com.ralretec.omimultiplay.InternalClasses.LocalStore;
import com.ralretec.omimultiplay.InternalClasses.OnLoadMoreListener;
import com.ralretec.omimultiplay.InternalClasses.ServerSide;
import com.ralretec.omimultiplay.techClasses.CircleTransform;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PostPage extends AppCompatActivity {

    /**
     * Feed rows shared by the first load, paging, refresh and the adapter, newest first. Each
     * array has ten slots: 0 image URL or "no"/"vid", 1 title, 2 poster id, 3 server time in ms, 4
     * post key, 5 text or video id, 6 comment count, 7 vid, 8 w_imgs, 9 b_names. The last three
     * hold the text "null" when the field is absent from the post.
     */
    ArrayList<String[]> dr_list = new ArrayList<>();

    /**
     * Spinner made visible before each load and hidden again when its results have been added to
     * the list.
     */
    private ProgressBar other_prog;

    private SwipeRefreshLayout swipeContainer;

    private RecyclerView MyRecyclerView1;

    /**
     * Created in the callback of onCreate's first load, wrapping dr_list itself; after that the
     * list is changed in place and this adapter is only notified.
     */
    FRListAdapter frListAdapter;
    /**
     * Key of the oldest post currently shown; the all-posts paging query ends at this key. It
     * starts empty and is set by the first load and by refresh in all-posts mode.
     */
    String last = "";

    /**
     * Chooses the data source: checked means only posts whose user equals GlobalDetails.ufirename,
     * unchecked means all posts ordered by key.
     */
    CheckBox myPostsCheck;

    /**
     * Used by fDate for posts at least two days old: month abbreviation, day and year in the
     * device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    /**
     * Plays the reverse scene transition after the normal back handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.scene_trans_back_in, R.anim.scene_trans_back_out);
    }

    /**
     * Writes a relative age for a post into tx. All four units are truncated totals of the same
     * difference, so for 30 hours daysBetween is 1 and hh is 30, giving "1 d 6 hr ago". For 90
     * minutes hh is 1 and mm is 90, giving "1 hr 30 min ago". Two days or more falls back to
     * dateFormat.
     */
    private void fDate(Date first, TextView tx) {
        Date second = new Date();
        long difference = (second.getTime() - first.getTime());

        // TimeUnit.convert truncates toward zero, so 47 hours still counts as 1 day and is shown
        // as "1 d 23 hr ago".
        long daysBetween = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
        long hh = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);
        long mm = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);
        long ss = TimeUnit.SECONDS.convert(difference, TimeUnit.MILLISECONDS);

        // The branches run from the largest unit down. Under one second, or for a time in the
        // future, none matches and tx keeps whatever text it already had.
        if (daysBetween > 1)
            tx.setText(dateFormat.format(first));
        else if (daysBetween == 1)
            tx.setText(daysBetween + " d " + (hh - 24) + " hr ago");
        else if (hh > 1)
            tx.setText(hh + " hr ago");
        else if (hh == 1)
            tx.setText(hh + " hr " + (mm - 60) + " min ago");
        else if (mm > 0)
            tx.setText(mm + " min ago");
        else if (ss > 0)
            tx.setText(ss + " sec ago");
    }

    /**
     * Builds the make-post dialog handler, wires pull-to-refresh, starts the first page load and
     * installs the paging scroll listener. The load result arrives asynchronously, after onCreate
     * has returned.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_page);
        getSupportActionBar().hide();

        myPostsCheck = findViewById(R.id.mpost);

        boolean payed = GlobalDetails.noads;

        View warning = findViewById(R.id.warning2);
        warning.setSelected(true);

        MyRecyclerView1 = findViewById(R.id.others_drawing_list);

        ImageButton ab = findViewById(R.id.make_post);

        // Each tap builds a fresh dialog from custom_make_post. The chosen image lives in the
        // activity fields img and selectedImageUri so that onActivityResult can reach it.
        ab.setOnClickListener(new View.OnClickListener() {

            // Holds the shown dialog so the post callbacks, which run later, can close it after a
            // write or a failure.
            AlertDialog show;

            @Override
            public void onClick(View view) {

                // Asks for storage write access on every tap with request code 1; the post flow
                // does not wait for the answer.
                ActivityCompat.requestPermissions(PostPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // Forgets any image picked for an earlier dialog so that it is not posted again
                // with the new one.
                selectedImageUri = null;

                AlertDialog.Builder dd = new AlertDialog.Builder(PostPage.this);
                dd.setTitle("Make a post");

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.custom_make_post, null);
                TextView tt = v.findViewById(R.id.post_witty_desc);

                TextView it = v.findViewById(R.id.post_img_title);

                LinearLayout il = v.findViewById(R.id.post_img_holder);

                dd.setView(v);

                CheckBox vid = v.findViewById(R.id.up_video);

                // The video box switches the dialog between image mode and link mode. In link mode
                // the image row is hidden and the text field takes a YouTube URL instead of a
                // message.
                vid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (vid.isChecked()) {
                            it.setVisibility(View.GONE);
                            il.setVisibility(View.GONE);
                            tt.setHint("Youtube video url\n\nhttps://youtu.be/?????\nhttps://www.youtube.com/watch?v=?????");
                        } else {
                            it.setVisibility(View.VISIBLE);
                            il.setVisibility(View.VISIBLE);
                            tt.setHint("Say something");
                        }
                    }
                });

                // Kept in a field rather than a local because onActivityResult sets the preview
                // bitmap on it.
                img = v.findViewById(R.id.post_witty_img1);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder ee = new AlertDialog.Builder(PostPage.this);

                        String[] tx = new String[]{"Choose an image", "Clear image"};
                        ee.setItems(tx, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Option 0 opens the system image picker with request code 1,
                                // handled in onActivityResult. Option 1 clears the pick and
                                // restores the placeholder thumbnail.
                                if (i == 0) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, 1);
                                } else if (i == 1) {
                                    selectedImageUri = null;
                                    Picasso.get().load(R.drawable.up_thumb).into(img);
                                }
                            }
                        });

                        ee.show();

                    }
                });

                // Posting runs a chain of checks, each continuing only from the previous callback:
                // local round counts, then the block_users list, then the device id stored for
                // this account, and only then the write.
                Button btt = v.findViewById(R.id.post_a_witty);
                btt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both counts must strictly exceed the limits, so 301 wins with 501 rounds
                        // passes while exactly 300 wins does not.
                        if (GlobalDetails.wins > 300 && GlobalDetails.tots > 500) {

                            // Read once. If the block_users node does not exist at all,
                            // onDataChange does nothing and no post is made.
                            ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    if (dataSnapshot.exists()) {
                                        HashMap<String, Object> usd = (HashMap<String, Object>) dataSnapshot.getValue();

                                        // The saved id defaults to "no". With the length check
                                        // below, an account without a saved id longer than five
                                        // characters never reaches the write.
                                        String imei = LocalStore.getSPreference(PostPage.this).getString("imei", "no");

                                        if (imei.length() > 5) {

                                            // A match sets the shared GameMenu flags, which makes
                                            // later taps on make_post show the prohibition toast
                                            // without opening the dialog.
                                            for (String m : usd.keySet()) {
                                                if (m.equals(imei)) {
                                                    GameMenu.block_user = true;
                                                    GameMenu.msg_block = true;
                                                    GameMenu.prob = true;
                                                    Toast.makeText(PostPage.this, "You are prohbited to post in the app", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            // The post only goes ahead when the id stored for this
                                            // account on the server equals the local one; a
                                            // missing or different value ends the flow without a
                                            // message.
                                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        if (dataSnapshot.getValue().toString().equals(imei)) {
                                                            // Local time to the second. The stamp starts both
                                                            // the storage file name and the post key, so lexical
                                                            // key order follows posting order. Two posts from
                                                            // one account within the same second get the same
                                                            // key, and the later write replaces the earlier.
                                                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                                            String nm = df.format(new Date());
                                                            // Realtime database keys cannot contain '.', so the
                                                            // email's local part has dots replaced with "**"; a
                                                            // local part a.b becomes the folder a**b. The same
                                                            // string is reused in the post key.
                                                            StorageReference dd = FirebaseStorage.getInstance().getReference().child("user_imgs").child(GlobalDetails.email.split("@")[0].replace(".", "**")).child(nm);

                                                            // Three cases: a picked image with the video box off
                                                            // uploads the file first, no image with the box off
                                                            // posts text only, and the box on posts a video
                                                            // link.
                                                            if (selectedImageUri != null && !vid.isChecked()) {
                                                                UploadTask uploadTask = dd.putFile(selectedImageUri);
                                                                ProgressDialog dr = new ProgressDialog(PostPage.this);
                                                                dr.setCanceledOnTouchOutside(false);
                                                                dr.setCancelable(false);
                                                                dr.setTitle("Wait...");
                                                                dr.setIcon(R.drawable.icn);
                                                                dr.setMessage("IT's posting");
                                                                dr.show();

                                                                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                                        // The download URL only exists once the upload has
                                                                        // finished, so the database entry is written from
                                                                        // inside this nested success callback.
                                                                        dd.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                            @Override
                                                                            public void onSuccess(Uri uri) {
                                                                                DatabaseReference ad = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3");

                                                                                HashMap<String, Object> save1 = new HashMap<>();
                                                                                // ServerValue.TIMESTAMP is filled in by the server
                                                                                // in milliseconds; the feed reads it back as text
                                                                                // and parses it as a long in onBindViewHolder.
                                                                                save1.put("date", ServerValue.TIMESTAMP);
                                                                                save1.put("dr_img", uri.toString());
                                                                                save1.put("title", GlobalDetails.made_name);
                                                                                save1.put("user", GlobalDetails.ufirename);
                                                                                save1.put("post_text", tt.getText().toString());

                                                                                // Key is the stamp plus the sanitized email, so
                                                                                // ordering by key puts the newest post last, which
                                                                                // the feed's limitToLast queries depend on.
                                                                                ad.child(nm + GlobalDetails.email.split("@")[0].replace(".", "**")).setValue(save1);
                                                                                Toast.makeText(PostPage.this, "Successfully posted", Toast.LENGTH_SHORT).show();

                                                                                // InternalProcess.specialOcc receives a line
                                                                                // announcing the post; the first argument is false
                                                                                // in every call in this class.
                                                                                InternalProcess.specialOcc(false, GlobalDetails.made_name + " has posted something 🖼", PostPage.this);

                                                                                dr.dismiss();
                                                                                // Closes both the progress dialog and the make-post
                                                                                // dialog. The feed is not reloaded here, so the new
                                                                                // post appears after a swipe refresh.
                                                                                show.dismiss();
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                Toast.makeText(PostPage.this, "Error", Toast.LENGTH_SHORT).show();
                                                                                dr.dismiss();
                                                                                show.dismiss();
                                                                            }
                                                                        });


                                                                    }
                                                                });

                                                                // A failed upload closes both dialogs without
                                                                // writing anything to the database.
                                                                uploadTask.addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        Toast.makeText(PostPage.this, "Error", Toast.LENGTH_SHORT).show();
                                                                        dr.dismiss();
                                                                        show.dismiss();
                                                                    }
                                                                });
                                                            } else if (!vid.isChecked()) {

                                                                // An empty message with no image is rejected with a
                                                                // toast and the dialog stays open for another try.
                                                                if (!tt.getText().toString().isEmpty()) {

                                                                    ProgressDialog dr = new ProgressDialog(PostPage.this);
                                                                    dr.setCanceledOnTouchOutside(false);
                                                                    dr.setCancelable(false);
                                                                    dr.setTitle("Wait...");
                                                                    dr.setIcon(R.drawable.icn);
                                                                    dr.setMessage("IT's posting");
                                                                    dr.show();

                                                                    DatabaseReference ad = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3");

                                                                    HashMap<String, Object> save1 = new HashMap<>();
                                                                    save1.put("date", ServerValue.TIMESTAMP);
                                                                    // "no" in dr_img is what onBindViewHolder treats as
                                                                    // a text-only post, shown in larger text without the
                                                                    // image container.
                                                                    save1.put("dr_img", "no");
                                                                    save1.put("title", GlobalDetails.made_name);
                                                                    save1.put("user", GlobalDetails.ufirename);
                                                                    save1.put("post_text", tt.getText().toString());

                                                                    ad.child(nm + GlobalDetails.email.split("@")[0].replace(".", "**")).setValue(save1);
                                                                    Toast.makeText(PostPage.this, "Successfully posted", Toast.LENGTH_SHORT).show();
                                                                    InternalProcess.specialOcc(false, GlobalDetails.made_name + " has posted something 📡", PostPage.this);

                                                                    dr.dismiss();
                                                                    show.dismiss();

                                                                } else {
                                                                    Toast.makeText(PostPage.this, "Write something", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {

                                                                // Video mode also requires non-empty input before
                                                                // anything is written.
                                                                if (!tt.getText().toString().isEmpty()) {

                                                                    ProgressDialog dr = new ProgressDialog(PostPage.this);
                                                                    dr.setCanceledOnTouchOutside(false);
                                                                    dr.setCancelable(false);
                                                                    dr.setTitle("Wait...");
                                                                    dr.setIcon(R.drawable.icn);
                                                                    dr.setMessage("IT's posting");
                                                                    dr.show();

                                                                    DatabaseReference ad = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3");

                                                                    HashMap<String, Object> save1 = new HashMap<>();
                                                                    save1.put("date", ServerValue.TIMESTAMP);
                                                                    // "vid" in dr_img routes the row to the thumbnail
                                                                    // and play-button branch of onBindViewHolder, which
                                                                    // expects post_text to hold only the video id.
                                                                    save1.put("dr_img", "vid");
                                                                    save1.put("vid", "yes");
                                                                    save1.put("title", GlobalDetails.made_name + "'s video");
                                                                    save1.put("user", GlobalDetails.ufirename);
                                                                    // Strips a known URL prefix to leave the id: a short
                                                                    // link ending in abc123 splits into an empty string
                                                                    // and abc123, and index 1 is kept. Pattern.quote is
                                                                    // needed because '.' and '?' in the prefix are regex
                                                                    // metacharacters. Any other input is stored
                                                                    // unchanged.
                                                                    if (tt.getText().toString().startsWith("https://youtu.be/")) {
                                                                        save1.put("post_text", (tt.getText().toString().split(Pattern.quote("https://youtu.be/"))[1]));
                                                                    } else if (tt.getText().toString().startsWith("https://www.youtube.com/watch?v=")) {
                                                                        save1.put("post_text", (tt.getText().toString().split(Pattern.quote("https://www.youtube.com/watch?v="))[1]));
                                                                    } else {
                                                                        save1.put("post_text", tt.getText().toString());
                                                                    }

                                                                    // Same key scheme as text and image posts, so video
                                                                    // posts page and sort together with them.
                                                                    ad.child(nm + GlobalDetails.email.split("@")[0].replace(".", "**")).setValue(save1);
                                                                    Toast.makeText(PostPage.this, "video has been posted", Toast.LENGTH_SHORT).show();
                                                                    InternalProcess.specialOcc(false, GlobalDetails.made_name + " has posted a video🎞", PostPage.this);

                                                                    dr.dismiss();
                                                                    show.dismiss();

                                                                } else {
                                                                    Toast.makeText(PostPage.this, "video url is required.", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });

                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else {
                            Toast.makeText(PostPage.this, "Must have at least 300 winning rounds and 500 played rounds to post", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                // Flags already set by an earlier block check skip the dialog entirely, and show
                // stays null in that case.
                if (!GameMenu.msg_block && !GameMenu.block_user) {
                    show = dd.show();
                } else {
                    Toast.makeText(PostPage.this, "You are prohbited to post in the app", Toast.LENGTH_SHORT).show();
                }

            }
        });

        other_prog = findViewById(R.id.other_work_load_prog);

        swipeContainer = findViewById(R.id.swiperefresh);
        // A pull gesture reloads the feed from scratch through refresh, which also stops the swipe
        // spinner in every outcome.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.light_green);

        other_prog.setVisibility(View.VISIBLE);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        MyRecyclerView1.setHasFixedSize(true);

        // use a linear layout manager
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        MyRecyclerView1.setLayoutManager(mLayoutManager);

        // The first query follows the state the box has when the activity is created.
        Query refe;

        if (myPostsCheck.isChecked()) {
            refe = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.ufirename);
        } else {
            refe = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByKey();
        }
        // After orderByKey, limitToLast(5) returns the five largest keys, which are the newest
        // posts, in ascending order. In my-posts mode children with equal user values are ordered
        // by key, so it returns the player's five newest posts.
        refe.limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<String[]> order = new ArrayList<>();

                // Children arrive oldest first.
                for (DataSnapshot dr : dataSnapshot.getChildren()) {

                    try {
                        Log.w("seeee", last);
                        // A post missing any of dr_img, title, user, date or post_text throws on
                        // toString and is skipped by the catch. vid, w_imgs and b_names use string
                        // concatenation instead, so a missing one becomes the text "null" that
                        // onBindViewHolder checks for.
                        Map<String, Object> nots = (Map<String, Object>) dr.getValue();

                        // The comment count is the number of children under comments, and 0 when
                        // that node is absent.
                        HashMap<String, Object> no1 = (HashMap<String, Object>) nots.get("comments");
                        String[] ar = {nots.get("dr_img").toString(), nots.get("title").toString(), nots.get("user").toString(), nots.get("date").toString(), dr.getKey(), nots.get("post_text").toString(), (no1 != null ? no1.size() : 0) + "",nots.get("vid")+"",nots.get("w_imgs")+"",nots.get("b_names")+""};
                        order.add(ar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Walking backwards puts the newest post first in dr_list. last is overwritten on
                // every step, so it ends as the key of the oldest post loaded: for keys k6 to k10
                // the list becomes k10, k9, k8, k7, k6 and last is k6.
                for (int i = order.size() - 1; i >= 0; i--) {
                    String[] ss = order.get(i);
                    dr_list.add(ss);
                    try {
                        last = ss[4];
                    } catch (Exception f) {
                        last = ss[ss.length - 1];
                    }

                }

                // The adapter wraps dr_list itself, so later additions only need
                // notifyDataSetChanged.
                frListAdapter = new FRListAdapter(dr_list);
                MyRecyclerView1.setAdapter(frListAdapter);

                other_prog.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Pages older posts when the user scrolls to the bottom. The loading flag blocks a second
        // request until the current one's callback sets it back to true.
        MyRecyclerView1.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loading = true;
            int pastVisiblesItems, visibleItemCount, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end, so upward movement is ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True when the last adapter item is on screen: 3 visible rows starting at
                        // position 2 of 5 items gives 3 + 2 >= 5.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;

                            other_prog.setVisibility(View.VISIBLE);
                            if (last != null) {

                                Query dbRef;

                                if (myPostsCheck.isChecked()) {
                                    dbRef = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.ufirename);
                                } else {
                                    dbRef = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByKey();
                                }

                                // All-posts mode pages with a key cursor; my-posts mode has no
                                // cursor and instead reloads every matching post.
                                if (!myPostsCheck.isChecked()) {

                                    // endAt is inclusive, so the five results end with the post
                                    // already held in last. With keys k1 to k10 and last = k6 the
                                    // query returns k2 to k6.
                                    dbRef.endAt(last).limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            ArrayList<String[]> order = new ArrayList<>();
                                            // Marks the first child of the batch, which is the
                                            // oldest one and becomes the next cursor.
                                            boolean first = true;
                                            for (DataSnapshot dr : dataSnapshot.getChildren()) {

                                                try {

                                                    Map<String, Object> nots = (Map<String, Object>) dr.getValue();
                                                    HashMap<String, Object> no1 = (HashMap<String, Object>) nots.get("comments");

                                                    String[] ar = {nots.get("dr_img").toString(), nots.get("title").toString(), nots.get("user").toString(), nots.get("date").toString(), dr.getKey(), nots.get("post_text").toString(), (no1 != null ? no1.size() : 0) + "", nots.get("vid") + "", nots.get("w_imgs") + "", nots.get("b_names") + ""};


                                                    // In the example last moves from k6 to k2 here,
                                                    // before the batch is added to the list.
                                                    if (first) {
                                                        last = ar[4];
                                                        first = false;
                                                    }

                                                    order.add(ar);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Removes the repeat of the previous cursor; the
                                            // example then appends k5, k4, k3, k2, so each page
                                            // adds at most four posts. At the very start of the
                                            // data the query returns only the cursor itself, it is
                                            // removed, and nothing is added.
                                            if (order.size() > 0) {
                                                order.remove(order.size() - 1);
                                            }

                                            // Newest of the batch first, appended after the posts
                                            // already shown so the whole list stays newest to
                                            // oldest.
                                            for (int i = order.size() - 1; i >= 0; i--) {
                                                String[] ss = order.get(i);
                                                dr_list.add(ss);
                                                Log.w("seeee", "adddd" + last);
                                            }
                                            Log.w("seeee", "newww " + last);
                                            frListAdapter.notifyDataSetChanged();
                                            other_prog.setVisibility(View.INVISIBLE);
                                            // Re-enables paging only after the results are in the
                                            // list.
                                            loading = true;
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                } else {

                                    // No limit is applied, so this fetches every post by the
                                    // player and replaces dr_list with them, newest first.
                                    dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            ArrayList<String[]> order = new ArrayList<>();

                                            for (DataSnapshot dr : dataSnapshot.getChildren()) {

                                                try {

                                                    Map<String, Object> nots = (Map<String, Object>) dr.getValue();
                                                    HashMap<String, Object> no1 = (HashMap<String, Object>) nots.get("comments");

                                                    String[] ar = {nots.get("dr_img").toString(), nots.get("title").toString(), nots.get("user").toString(), nots.get("date").toString(), dr.getKey(), nots.get("post_text").toString(), (no1 != null ? no1.size() : 0) + "", nots.get("vid") + "", nots.get("w_imgs") + "", nots.get("b_names") + ""};

                                                    order.add(ar);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Clearing before refilling keeps repeated bottom
                                            // scrolls from duplicating the player's posts.
                                            dr_list.clear();
                                            for (int i = order.size() - 1; i >= 0; i--) {
                                                String[] ss = order.get(i);
                                                dr_list.add(ss);
                                                Log.w("seeee", "adddd" + last);
                                            }
                                            Log.w("seeee", "newww " + last);
                                            frListAdapter.notifyDataSetChanged();
                                            other_prog.setVisibility(View.INVISIBLE);
                                            loading = true;
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }


                            } else {
                                other_prog.setVisibility(View.INVISIBLE);
                                loading = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Empties the list at once, then reloads according to the box: all of the player's posts, or
     * the newest five with the cursor reset. Every outcome, including onCancelled, turns off the
     * swipe spinner.
     */
    public void refresh() {

        // The adapter is notified straight away so the cleared list shows while the query runs;
        // this uses the frListAdapter created by onCreate's first load.
        dr_list.clear();
        frListAdapter.notifyDataSetChanged();

        Query refe;

        if (myPostsCheck.isChecked()) {
            refe = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.ufirename);
        } else {
            refe = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").orderByKey();
        }

        // My-posts mode loads every matching post with no limit, matching what a bottom scroll
        // does in that mode.
        if (myPostsCheck.isChecked()) {
            refe.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    ArrayList<String[]> order = new ArrayList<>();

                    for (DataSnapshot dr : dataSnapshot.getChildren()) {

                        try {

                            Map<String, Object> nots = (Map<String, Object>) dr.getValue();

                            HashMap<String, Object> no1 = (HashMap<String, Object>) nots.get("comments");

                            String[] ar = {nots.get("dr_img").toString(), nots.get("title").toString(), nots.get("user").toString(), nots.get("date").toString(), dr.getKey(), nots.get("post_text").toString(), (no1 != null ? no1.size() : 0) + "",nots.get("vid")+"",nots.get("w_imgs")+"",nots.get("b_names")+""};

                            order.add(ar);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = order.size() - 1; i >= 0; i--) {
                        String[] ss = order.get(i);
                        dr_list.add(ss);
                    }

                    frListAdapter.notifyDataSetChanged();

                    other_prog.setVisibility(View.INVISIBLE);
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    swipeContainer.setRefreshing(false);
                }
            });

        } else {
            // Same first-page query as onCreate; the loop below resets last to the oldest of the
            // new five, so paging restarts from the newest posts.
            refe.limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    ArrayList<String[]> order = new ArrayList<>();

                    for (DataSnapshot dr : dataSnapshot.getChildren()) {

                        try {

                            Log.w("seeee", last);
                            Map<String, Object> nots = (Map<String, Object>) dr.getValue();

                            HashMap<String, Object> no1 = (HashMap<String, Object>) nots.get("comments");

                            String[] ar = {nots.get("dr_img").toString(), nots.get("title").toString(), nots.get("user").toString(), nots.get("date").toString(), dr.getKey(), nots.get("post_text").toString(), (no1 != null ? no1.size() : 0) + "",nots.get("vid")+"",nots.get("w_imgs")+"",nots.get("b_names")+""};

                            order.add(ar);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = order.size() - 1; i >= 0; i--) {
                        String[] ss = order.get(i);
                        dr_list.add(ss);
                        try {
                            last = ss[4];
                        } catch (Exception e) {
                            last = ss[ss.length - 1];
                        }
                    }

                    frListAdapter.notifyDataSetChanged();

                    other_prog.setVisibility(View.INVISIBLE);
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    swipeContainer.setRefreshing(false);
                }
            });

        }

    }

    /**
     * Preview view of the currently open make-post dialog, replaced each time that dialog is
     * built.
     */
    ImageView img;
    /**
     * Content URI of the resized picked image. Null means no image, which makes a dialog post
     * text-only.
     */
    private Uri selectedImageUri;

    /**
     * Handles the picker started with request code 1. A cancelled pick, with a result other than
     * OK, leaves selectedImageUri as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {

                        // The pick is scaled through InternalProcess with 1280 and 720 as
                        // arguments, then reduced and written back out; the resulting URI, not the
                        // original pick, is what gets uploaded.
                        Bitmap det = InternalProcess.resizeBitMapImage1(data.getData(), this, 1280, 720);
                        selectedImageUri = InternalProcess.getImageUri(this, InternalProcess.reduceISize(det));

                        // If setting the preview throws, the image is posted straight away through
                        // upPost with empty text and the exception is shown as a toast.
                        try {
                            img.setImageBitmap(det);

                        } catch (Exception io) {
                            upPost();
                            Toast.makeText(this, "" + io, Toast.LENGTH_SHORT).show();
                            io.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Posts the image in selectedImageUri with empty text, passing the same round-count,
     * block-list and device-id checks as the dialog. It closes only its own progress dialog, since
     * no make-post dialog handle is available here.
     */
    public void upPost() {

        if (GlobalDetails.wins > 300 && GlobalDetails.tots > 500) {

            ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        HashMap<String, Object> usd = (HashMap<String, Object>) dataSnapshot.getValue();

                        String imei = LocalStore.getSPreference(PostPage.this).getString("imei", "no");

                        if (imei.length() > 5) {

                            for (String m : usd.keySet()) {
                                if (m.equals(imei)) {
                                    GameMenu.block_user = true;
                                    GameMenu.msg_block = true;
                                    GameMenu.prob = true;
                                    Toast.makeText(PostPage.this, "You are prohbited to post in the app", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        if (dataSnapshot.getValue().toString().equals(imei)) {
                                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                            String nm = df.format(new Date());
                                            StorageReference dd = FirebaseStorage.getInstance().getReference().child("user_imgs").child(GlobalDetails.email.split("@")[0].replace(".", "**")).child(nm);

                                            UploadTask uploadTask = dd.putFile(selectedImageUri);
                                            ProgressDialog dr = new ProgressDialog(PostPage.this);
                                            dr.setCanceledOnTouchOutside(false);
                                            dr.setCancelable(false);
                                            dr.setTitle("Wait...");
                                            dr.setIcon(R.drawable.icn);
                                            dr.setMessage("IT's posting");
                                            dr.show();

                                            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                    dd.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            DatabaseReference ad = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3");

                                                            HashMap<String, Object> save1 = new HashMap<>();
                                                            save1.put("date", ServerValue.TIMESTAMP);
                                                            save1.put("dr_img", uri.toString());
                                                            save1.put("title", GlobalDetails.made_name);
                                                            save1.put("user", GlobalDetails.ufirename);
                                                            // Empty text; onBindViewHolder still shows the
                                                            // picture because dr_img holds the download URL.
                                                            save1.put("post_text", "");

                                                            ad.child(nm + GlobalDetails.email.split("@")[0].replace(".", "**")).setValue(save1);
                                                            Toast.makeText(PostPage.this, "Successfully posted", Toast.LENGTH_SHORT).show();
                                                            InternalProcess.specialOcc(false, GlobalDetails.made_name + " has posted successfully 🖼", PostPage.this);
                                                            dr.dismiss();
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Toast.makeText(PostPage.this, "error", Toast.LENGTH_SHORT).show();
                                                            dr.dismiss();
                                                        }
                                                    });


                                                }
                                            });

                                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(PostPage.this, "error", Toast.LENGTH_SHORT).show();
                                                    dr.dismiss();
                                                }
                                            });

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            Toast.makeText(PostPage.this, "Must have at least 300 winning rounds and 500 played rounds to post", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Caches the views of one custom_other_drawings row. Two layouts share it: a normal post uses
     * title, drawing and img_1, while a bet-style row also fills w1, w2, l1, l2 and the name
     * labels inside bc.
     */
    class OtherWorksHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView txt;

        public TextView cmmnt_count;

        public ImageView img_1;
        public ImageView drawing;
        public ImageButton menu;

        public ImageView vplay;

        public LinearLayout bc, pc;

        public ImageView w1, w2, l1, l2;
        public TextView wn1, wn2, ln1, ln2;
        public RelativeLayout container;
        public ProgressBar ldi;

        public OtherWorksHolder(View v) {
            super(v);

            title = v.findViewById(R.id.tog_by);
            date = v.findViewById(R.id.tog_date);
            txt = v.findViewById(R.id.tog_text);
            cmmnt_count = v.findViewById(R.id.tog_commnt_count);
            img_1 = v.findViewById(R.id.tog_pic_one);

            drawing = v.findViewById(R.id.tog_drawing);

            menu = v.findViewById(R.id.post_menu_btn);

            vplay = v.findViewById(R.id.post_vid_play);
            bc = v.findViewById(R.id.bet_c);
            pc = v.findViewById(R.id.pcontainer);

            w1 = v.findViewById(R.id.w1);
            w2 = v.findViewById(R.id.w2);

            l1 = v.findViewById(R.id.l1);
            l2 = v.findViewById(R.id.l2);

            wn1 = v.findViewById(R.id.wn1);
            wn2 = v.findViewById(R.id.wn2);
            ln1 = v.findViewById(R.id.ln1);
            ln2 = v.findViewById(R.id.ln2);

            container = v.findViewById(R.id.image_holder);

            ldi = v.findViewById(R.id.ld_img);
        }
    }

    /**
     * Binds dr_list rows to OtherWorksHolder. View holders are recycled, so each branch of
     * onBindViewHolder resets the visibility and background that the other branch sets.
     */
    class FRListAdapter extends RecyclerView.Adapter<OtherWorksHolder> {
        private ArrayList<String[]> list;

        OnLoadMoreListener onLoadMoreListener;

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        public FRListAdapter(ArrayList<String[]> list) {
            this.list = list;
        }

        @Override
        public OtherWorksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_other_drawings, parent, false);

            return new OtherWorksHolder(v);
        }

        @Override
        public void onBindViewHolder(final OtherWorksHolder holder, int position) {
            final String[] iset = list.get(position);

            // Rows without both w_imgs and b_names are ordinary posts; either field being the text
            // "null" chooses this branch.
            if (iset[9].equals("null") || iset[8].equals("null")) {

                holder.container.setBackgroundColor(Color.TRANSPARENT);
                holder.pc.setBackgroundResource(0);
                holder.bc.setVisibility(View.INVISIBLE);

                // Fetches the poster's record under gamers to get its img URL for the round
                // avatar; the image is loaded once the read returns.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(iset[2]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Map<String, Object> ls = (Map<String, Object>) dataSnapshot.getValue();
                        Picasso.get().load(Uri.parse(ls.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(holder.img_1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                holder.drawing.setVisibility(View.VISIBLE);

                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PostPage.this, PlayerProfile.class).putExtra("un", iset[2]));
                    }
                });
            } else {

                // b_names packs eight values separated by "@-@": indexes 0 to 3 are shown in wn1,
                // wn2, ln1, ln2 and indexes 4 to 7 are the matching account ids opened on click.
                // For "A@-@B@-@C@-@D@-@ua@-@ub@-@uc@-@ud", wn1 shows A and tapping it opens ua.
                holder.bc.setVisibility(View.VISIBLE);

                holder.wn1.setText(iset[9].split("@-@")[0]);
                holder.wn2.setText(iset[9].split("@-@")[1]);
                holder.ln1.setText(iset[9].split("@-@")[2]);
                holder.ln2.setText(iset[9].split("@-@")[3]);

                // Reads wcolor for the accounts at indexes 4 and 5 one after the other; the second
                // read is nested so both colors are known when the gradient is built.
                ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(iset[9].split("@-@")[4]).child("wcolor").addListenerForSingleValueEvent(new ValueEventListener() {
                    // First color, filled by the outer callback before the inner read starts; it
                    // stays empty when the account has no wcolor.
                    String c1 = "";

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            c1 = dataSnapshot.getValue().toString();
                        }

                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(iset[9].split("@-@")[5]).child("wcolor").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                String c2 = "";

                                if (dataSnapshot.exists()) {
                                    c2 = dataSnapshot.getValue().toString();
                                }

                                // Left-to-right gradient between the two colors, with a missing
                                // color replaced by transparent. Color.parseColor takes forms such
                                // as "#RRGGBB".
                                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{(!c1.isEmpty() ? Color.parseColor(c1) : Color.TRANSPARENT), (!c2.isEmpty() ? Color.parseColor(c2) : Color.TRANSPARENT)});

                                holder.container.setBackground(gd);

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // w_imgs holds four avatar URLs in the same "@-@" layout, loaded in order into w1,
                // w2, l1 and l2.
                Picasso.get().load(Uri.parse(iset[8].split("@-@")[0])).transform(new CircleTransform()).fit().centerCrop().into(holder.w1);

                Picasso.get().load(Uri.parse(iset[8].split("@-@")[1])).transform(new CircleTransform()).fit().centerCrop().into(holder.w2);

                Picasso.get().load(Uri.parse(iset[8].split("@-@")[2])).transform(new CircleTransform()).fit().centerCrop().into(holder.l1);


                // Only the fourth avatar's callback hides the row's loading spinner in this
                // branch.
                Picasso.get().load(Uri.parse(iset[8].split("@-@")[3])).transform(new CircleTransform()).fit().centerCrop().into(holder.l2, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.ldi.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.ldi.setVisibility(View.INVISIBLE);
                    }
                });

                holder.wn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PostPage.this, PlayerProfile.class).putExtra("un", iset[9].split("@-@")[4]));
                    }
                });

                holder.wn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PostPage.this, PlayerProfile.class).putExtra("un", iset[9].split("@-@")[5]));
                    }
                });

                holder.ln1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PostPage.this, PlayerProfile.class).putExtra("un", iset[9].split("@-@")[6]));
                    }
                });

                holder.ln2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PostPage.this, PlayerProfile.class).putExtra("un", iset[9].split("@-@")[7]));
                    }
                });

                // The left icon becomes a fixed bet picture and the drawing view is hidden, since
                // this row type has no post image of its own.
                Picasso.get().load(R.drawable.zzz_z_bet).transform(new CircleTransform()).fit().centerCrop().into(holder.img_1);

                holder.drawing.setVisibility(View.INVISIBLE);

                holder.pc.setBackgroundResource(R.drawable.color_grad_blck);
            }

            // Menu actions act on the post key iset[4] and the poster id iset[2].
            holder.menu.setOnClickListener(new View.OnClickListener() {
                AlertDialog show;

                @Override
                public void onClick(View view) {

                    AlertDialog.Builder dd = new AlertDialog.Builder(PostPage.this);

                    dd.setTitle("Menu");
                    dd.setIcon(R.drawable.post_menu_img);

                    // Option list by role: the poster gets Comment, Edit, Delete; two fixed
                    // accounts matched by email get Comment, Report, Delete; everyone else gets
                    // Comment and Report. Position 2 therefore exists only for the first two
                    // groups.
                    final String[] ms = iset[2].equals(GlobalDetails.ufirename) ? new String[]{"Comment", "Edit", "Delete"} : (GlobalDetails.email.equals("moderator1@admins.example") || GlobalDetails.email.equals("moderator2@admins.example") ? new String[]{"Comment", "Report", "Delete"} : new String[]{"Comment", "Report"});

                    dd.setItems(ms, new DialogInterface.OnClickListener() {
                        // Handle to the edit dialog so its button can close it after saving.
                        AlertDialog editDialog;

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Position 0 opens the comments dialog for this post. Position 1 is
                            // told apart by its label, since it means Edit or Report depending on
                            // the list built above.
                            if (i == 0) {
                                commentSection(iset[4], iset[2]);
                                show.dismiss();
                            } else if (i == 1) {
                                if (ms[i].equals("Edit")) {

                                    AlertDialog.Builder dd = new AlertDialog.Builder(PostPage.this);

                                    dd.setTitle("change the post");

                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.custom_make_post, null);
                                    TextView tt = v.findViewById(R.id.post_witty_desc);

                                    TextView it = v.findViewById(R.id.post_img_title);

                                    it.setVisibility(View.GONE);

                                    // Prefills the current text; for a video post this is the
                                    // stored video id, and whatever is saved replaces it as typed.
                                    tt.setText(iset[5]);

                                    Button btt = v.findViewById(R.id.post_a_witty);
                                    btt.setText("Edit");

                                    btt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Only post_text is rewritten; the row in dr_list
                                            // keeps the old text until the feed is reloaded.
                                            ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").child(iset[4]).child("post_text").setValue(tt.getText().toString());

                                            Toast.makeText(PostPage.this, "Done", Toast.LENGTH_SHORT).show();
                                            editDialog.dismiss();
                                        }
                                    });

                                    dd.setView(v);

                                    ImageView img = v.findViewById(R.id.post_witty_img1);
                                    img.setVisibility(View.GONE);

                                    editDialog = dd.show();

                                } else if (ms[i].equals("Report")) {
                                    // The reporter's id is a child key, so repeated reports of one
                                    // post by one account overwrite the same entry.
                                    ServerSide.dbRef.child(GlobalDetails.server).child("post_reports").child(iset[4]).child(GlobalDetails.ufirename).setValue("ok");
                                    Toast.makeText(PostPage.this, "Reported", Toast.LENGTH_SHORT).show();
                                }
                            } else if (i == 2) {
                                AlertDialog.Builder dd = new AlertDialog.Builder(PostPage.this);

                                dd.setTitle("Delete post");
                                dd.setIcon(R.drawable.block);
                                dd.setMessage("Confirm to delete post");

                                dd.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Removes the whole post node, comments included; the row
                                        // stays in dr_list until the next refresh.
                                        ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").child(iset[4]).removeValue();
                                        Toast.makeText(PostPage.this, "Post has been removed", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                dd.setNegativeButton("no", null);

                                dd.show();

                            }
                        }
                    });

                    // Stored so that choosing Comment can close this menu.
                    show = dd.show();
                }
            });

            // Title, comment count and text are set for both row types.
            holder.title.setText(iset[1]);
            holder.cmmnt_count.setText(iset[6] + " comments");

            holder.txt.setText(iset[5]);
            holder.txt.setVisibility(View.VISIBLE);

            // iset[3] is the server timestamp in milliseconds written through
            // ServerValue.TIMESTAMP.
            fDate(new Date(Long.parseLong(iset[3])), holder.date);

            // dr_img decides the media area: "no" hides it, "vid" shows a YouTube thumbnail with a
            // play button, anything else is loaded as an image URL.
            if (!iset[0].equals("no")) {
                if (!iset[0].equals("vid")) {
                    holder.vplay.setVisibility(View.GONE);
                    holder.container.setVisibility(View.VISIBLE);
                    // Smaller text when a picture accompanies it; the text-only branch below sets
                    // 30.
                    holder.txt.setTextSize(15);
                    Picasso.get().load(Uri.parse(iset[0])).fit().centerInside().into(holder.drawing, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Tapping the picture opens PostViewer with its URL under the extra ipath.
                    holder.drawing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PostPage.this, PostViewer.class).putExtra("ipath", iset[0]));
                        }
                    });
                } else {

                    holder.vplay.setVisibility(View.VISIBLE);
                    holder.container.setVisibility(View.VISIBLE);
                    holder.txt.setVisibility(View.GONE);

                    // The thumbnail is fetched from YouTube's image host by the stored video id,
                    // which is why posting strips the URL prefix before saving.
                    Picasso.get().load(Uri.parse("https://img.youtube.com/vi/" + iset[5] + "/0.jpg")).fit().centerInside().into(holder.drawing, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }
                    });

                    holder.vplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The play button and the thumbnail both open the watch page for the
                            // id through any app that handles ACTION_VIEW.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + iset[5])));
                        }
                    });

                    holder.drawing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + iset[5])));
                        }
                    });
                }
            } else {
                // Text-only posts hide the media container and enlarge the text to 30.
                holder.vplay.setVisibility(View.GONE);
                holder.container.setVisibility(View.GONE);
                holder.txt.setTextSize(30);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Shows a live comments dialog for post key pst; pstu is the poster's id, used to notify them.
     * The list listener stays attached while the dialog is open and is removed when it is
     * dismissed.
     */
    public void commentSection(String pst, String pstu) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Comments are children of the post node, which is why the feed's comment count is the
        // size of this map and deleting a post removes them too.
        DatabaseReference posts = ServerSide.dbRef.child(GlobalDetails.server).child("posts_s3").child(pst).child("comments");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.custom_commnets, null);

        dialog.setView(v);

        dialog.setTitle("Comments");
        dialog.setIcon(R.drawable.comments);

        ListView list = v.findViewById(R.id.comment_list);

        EditText commnt = v.findViewById(R.id.commment_text);

        Button comme = v.findViewById(R.id.send_commnet);

        comme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Comments use lower limits than posts, more than 100 wins and 150 rounds, and
                // then run the same block-list and device-id checks.
                if (!GameMenu.msg_block && !GameMenu.block_user) {

                    if (GlobalDetails.wins > 100 && GlobalDetails.tots > 150) {

                        ServerSide.dbRef.child(GlobalDetails.server).child("block_users").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    HashMap<String, Object> usd = (HashMap<String, Object>) dataSnapshot.getValue();

                                    String imei = LocalStore.getSPreference(PostPage.this).getString("imei", "no");

                                    if (imei.length() > 5) {

                                        for (String m : usd.keySet()) {
                                            if (m.equals(imei)) {
                                                GameMenu.block_user = true;
                                                GameMenu.msg_block = true;
                                                GameMenu.prob = true;
                                                Toast.makeText(PostPage.this, "You are prohbited to comment in the app", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        ServerSide.dbRef.child(GlobalDetails.server).child("gamers").child(GlobalDetails.ufirename).child("imei").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            if (dataSnapshot.getValue().toString().equals(imei)) {

                                                                // An empty comment passes every check and then
                                                                // writes nothing.
                                                                if (!commnt.getText().toString().isEmpty()) {
                                                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                                                    String nm = df.format(new Date());

                                                                    HashMap<String, Object> mm = new HashMap<>();
                                                                    mm.put("user", GlobalDetails.ufirename);
                                                                    // The stored text already carries the author's
                                                                    // display name in braces and a 12-hour local time,
                                                                    // so the list shows it unchanged.
                                                                    mm.put("comment", commnt.getText().toString() + " {" + GlobalDetails.made_name + "}\n" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa").format(new Date()));
                                                                    // Key is the time stamp plus the commenter's id, so
                                                                    // comments sort by time; two comments by one account
                                                                    // within the same second share a key and the later
                                                                    // one replaces the earlier.
                                                                    posts.child(nm + GlobalDetails.ufirename).setValue(mm);

                                                                    commnt.setText("");

                                                                    // No notification is written when someone comments
                                                                    // on their own post.
                                                                    if (!pstu.equals(GlobalDetails.ufirename)) {
                                                                        // Notification key is "nt" followed by the current
                                                                        // time in milliseconds; saw starts as "no".
                                                                        DatabaseReference notifRef = ServerSide.dbRef.child(GlobalDetails.server).child("user_notifics").child(pstu).child("nt" + new Date().getTime());

                                                                        HashMap<String, Object> data = new HashMap<>();
                                                                        data.put("n_type", "post_comment");
                                                                        data.put("sby", GlobalDetails.ufirename);
                                                                        data.put("saw", "no");

                                                                        notifRef.setValue(data);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                }

                                        );
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    } else {
                        Toast.makeText(PostPage.this, "Must have at least 100 winning rounds and 150 played rounds to comment", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(PostPage.this, "You are prohbited to comment in the app", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Backing list of comment strings for the ArrayAdapter; only the listener below fills it.
        final ArrayList<Object> ar = new ArrayList<>();
        final ArrayAdapter<Object> dd = new ArrayAdapter<>(PostPage.this, R.layout.custom_comment, ar);

        list.setAdapter(dd);

        // A continuous listener, so new comments, the user's own included, appear without
        // reopening the dialog. Each change rebuilds ar from the full comments map.
        final ValueEventListener heard = posts.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // Rebuilt from scratch on each update so comments are not repeated. When the
                    // last comment is removed the node no longer exists and the old list stays as
                    // it was.
                    ar.clear();

                    HashMap<String, Object> usr = (HashMap<String, Object>) dataSnapshot.getValue();

                    // newest comments first: keys start with the time
                    TreeMap<String, Object> initmessages = new TreeMap<>(usr);
                    NavigableMap<String, Object> messages = initmessages.descendingMap();

                    for (Object items : messages.values()) {
                        ar.add(((HashMap<String, Object>) items).get("comment"));
                    }
                    dd.notifyDataSetChanged();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Removing the listener on dismiss stops updates to the adapter of a dialog that is
        // already closed.
        dialog.setOnDismissListener(d -> posts.removeEventListener(heard));
        dialog.show();

    }


}
