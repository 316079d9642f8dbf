/*
 * Creates the SQLite schema for archives, documents, the archive-to-document link table and PDF
 * records, and seeds one archive with id 0 when the database is first made. ScannerRepository gets
 * its one shared helper from getInstance.
 */
package com.lordavia.photoscanner.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScannerDbHelper extends SQLiteOpenHelper {

    private static String databaseName = "scanner.db";
    private static int databaseVersion = 1;
    private static ScannerDbHelper instance;

    /**
     * Builds the helper on first call with the application context, so holding it does not keep an
     * Activity alive; later calls ignore their context argument.
     */
    public static ScannerDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScannerDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public ScannerDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Documents are not tied to an archive by a column; membership lives only in
        // _archive_documents rows.
        db.execSQL("create table _archives(_id integer PRIMARY KEY AUTOINCREMENT, _name varchar(255), created_at int )");
        db.execSQL("create table _documents(_id integer PRIMARY KEY AUTOINCREMENT, _name varchar(255), _uri varchar(255), thumbnail varchar(255), mediaStore_uri varchar(255),description text , create_by_me int ,width int ,height int ,created_at int )");
        db.execSQL("create table _archive_documents(_id integer PRIMARY KEY , archive_id int, document_id int, created_at int )");
        db.execSQL("create table _pdf(_id integer PRIMARY KEY , _source varchar(255) , _path varchar(255) , thumbnail varchar(255), pages integer )");
        // Runs after the tables exist, since it inserts into _archives.
        db.execSQL(ArchiveSeed.seedSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
