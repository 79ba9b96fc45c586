/*
 * Static helpers for the rest of the app: loading sounds or relaying a value to the Firebase
 * database under the configured server node, asking the user to enable location providers, turning
 * null into a default string, saving and shrinking images, and drawing inclusive random numbers.
 * resizeBitMapImage1 first calls getRealPathFromURI to turn a content URI into a file path and
 * then decodes that file. The only shared state is the two sound IDs that specialOcc writes.
 */
package com.ralretec.omimultiplay.InternalClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ralretec.omimultiplay.R;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class InternalProcess {
    //this class provides methods to process what should happen

private static int leftSoundId;
/**
 * Each call to specialOcc with outside true overwrites both IDs, so they refer to the pool created
 * by the latest such call.
 */
private static int backSongSoundId;

private static boolean isFirstTime=true;

/**
 * With outside true, a new music-stream pool of up to ten streams loads two raw sounds. Otherwise
 * spc is written to spec_oc under GlobalDetails.server, which needs ServerSide.dbRef, and con is
 * not used.
 */
public static void specialOcc(boolean outside, String spc, Context con){
    //either loads the sounds locally or sends the value through firebase
    if (outside){
        SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        backSongSoundId=soundPool.load(con, R.raw.back_song_1,1);
        leftSoundId=soundPool.load(con, R.raw.left,1);
        //load the preference
        SharedPreferences spref= LocalStore.getSPreference(con);
        spref.getString("soc","yes").equals("yes");
    }else {
        //transact with parameter through firebase
        ServerSide.dbRef.child(GlobalDetails.server).child("spec_oc").setValue(spc);
    }
}

    public static void chkGPSorNetworkEnabled(final LocationManager locationManager, Context mycon, final Activity myact) {
        // Both providers are read first, but GPS is checked first: the network dialog appears only
        // when GPS is on and the network provider is off, and no dialog appears when both are on.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        //this method checks and goes to user location settings
        if (!gps_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mycon);
            dialog.setMessage("Please Enable your GPS/Location Service");
            dialog.setPositiveButton("GPS Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity, not the dialog, starts the system location settings screen.
                    Intent intent_go = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    myact.startActivity(intent_go);


                }
            });
            // The empty handler does nothing, and the dialog still closes through its default
            // button behaviour.
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }else  if(!network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mycon);
            dialog.setMessage("Please Enable your Network Service");
            dialog.setPositiveButton("Network Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent_go = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    myact.startActivity(intent_go);

                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    }

    /**
     * nullCheck(5, "0") returns "5" and nullCheck(null, "0") returns "0".
     */
    public static String nullCheck(Object key,String def){
        String hs;
        if (key==null){
            hs=def;
        }else {
            hs=key.toString();
        }
        return hs;
    }

    /**
     * insertImage adds the bitmap to the shared image store with the title "Title" and returns its
     * content URI as a string, which is then parsed; null when the store took no image.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * The first decode reads only the bounds, with no pixels. The sample size comes from the axis
     * farthest from its target. Example: a 1000x800 image with a 250x300 target gives differences
     * of 750 and 500, so height is used: 1000/250 = 4 by integer division, which stays 4 as a
     * power of two.
     */
    public static Bitmap resizeBitMapImage1(Uri uri,Context con,int targetWidth,int targetHeight) {
        Bitmap bitMapImage = null;
        String path=getRealPathFromURI(con,uri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            double sampleSize = 0;
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
            // Below this product the sample size stays 0, which BitmapFactory treats as no
            // down-sampling.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
                // Rounds down to a power of two, so a ratio of 6 becomes 4. A ratio of 0 gives log
                // 0 = negative infinity, and pow then returns 0.
                sampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
            }
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            // After each exception from decoding, the sample size is doubled and the decode runs
            // again.
            while(true) {
                try {
                    options.inSampleSize = (int)sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(path, options);
                    break;
                } catch (Exception ex) {
                    sampleSize = sampleSize * 2;
                }
            }
        } catch (Exception ex) {
            //the bounds could not be read, no image is returned
        }
        return bitMapImage;
    }

    public static Bitmap reduceISize(Bitmap ibit){
        Bitmap bitMapImage = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas come back opaque. The result is a newly
        // decoded bitmap.
        ibit.compress(Bitmap.CompressFormat.JPEG, 40, stream); //40 is the quality compression we will like to use
        byte[] image = stream.toByteArray(); // byte array of the compress bitmap
        //prepare to return as bitmap from byte array output stream
        bitMapImage= BitmapFactory.decodeByteArray(image,0,image.length);
        return bitMapImage;

    }

    /**
     * Both bounds are inclusive: getRand(1, 6) calls nextInt(6) for 0 to 5 and adds 1, giving 1 to
     * 6. Equal or reversed bounds throw before any number is drawn.
     */
    public static int getRand(int min,int max){
        int b=0;
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        b= r.nextInt((max - min) + 1) + min;

       return b;
    }

    /**
     * Returns the DATA path of the first row, or null when there is no row. The cursor is closed in
     * finally whether the lookup returns or throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;

        try {

            String[] proj = { MediaStore.Images.Media.DATA };

            String res=null;

            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);

            // Throws IllegalArgumentException when the provider gives no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst())
                res=cursor.getString(column_index);

            return res;

        } finally {

            if (cursor != null) {

                cursor.close();

            }

        }

    }

}
