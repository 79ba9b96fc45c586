package com.ralretec.omimultiplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store and image picker, which Robolectric lacks: images kept as files, reached
 * through content://media URIs (insert, open, and the DATA column), and the picker's answer.
 */
public class MediaHost extends ContentProvider {

    /**
     * Static so every provider instance shares them; next is never reset, so ids keep rising
     * across tests, while dir is replaced on each onCreate.
     */
    private static File dir;
    private static long next;

    /** Registers the media store for this test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
    }

    /** The user picks a picture in the image picker that the activity opened. */
    public static void pickImage(Activity activity, int color) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only a pending pick request is accepted; any other or missing launch fails the test.
        if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction())) {
            throw new AssertionError("the app opened no image picker");
        }
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A color of 0 means blue.
        image.eraseColor(color == 0 ? Color.BLUE : color);
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "picked", null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        AppHost.idle();
    }

    private static File file(Uri uri) {
        // Maps a URI to a file by its trailing id, e.g. …/media/3 to file "3".
        return new File(dir, String.valueOf(ContentUris.parseId(uri)));
    }

    @Override
    public boolean onCreate() {
        try {
            // createTempFile reserves a unique name; deleting it and calling mkdirs turns that
            // name into a directory.
            dir = File.createTempFile("media", "");
            dir.delete();
            dir.mkdirs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The requested URI and values are ignored; pre-increment makes the first id 1.
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++next);
        try {
            new FileOutputStream(file(item)).close();
        } catch (IOException e) {
            return null;
        }
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        if (file(uri).exists()) {
            // The row is added only when the file exists, so unknown ids give an empty cursor.
            c.addRow(new Object[]{file(uri).getAbsolutePath()});
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row updated while changing nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports PNG, whatever bytes were written.
        return "image/png";
    }
}
