/*
 * Keeps image and thumbnail rows in a SQLite file and serves them through the ContentProvider
 * calls; a URI whose path has a thumbnails segment uses the thumbnails table, any other uses
 * images. Unlike the platform media store, getType gives null for every URI, and delete and update
 * ignore an id at the end of the URI and apply only the selection.
 */
package com.lordavia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: images
 * (_id, _data, mime_type, orientation, datetaken) and their thumbnails in SQLite. The harness and
 * the tests register it; the app only talks to it through its ContentResolver.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table images(_id integer primary key autoincrement, " + MediaStore.Images.Media.DATA + " text, "
                        + MediaStore.Images.Media.MIME_TYPE + " text, " + MediaStore.Images.Media.ORIENTATION + " integer default 0, "
                        + MediaStore.Images.Media.DATE_TAKEN + " integer)");
                db.execSQL("create table thumbnails(_id integer primary key autoincrement, image_id integer, " + MediaStore.Images.Thumbnails.DATA + " text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
    }

    private static boolean isRow(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isRow(uri)) {
            // A numeric last segment replaces the caller's selection with that id, whereas the
            // platform provider adds the id to the caller's selection.
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if ("images".equals(table(uri)) && !row.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }
}
