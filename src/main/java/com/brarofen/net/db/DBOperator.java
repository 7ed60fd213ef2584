/*
 * Keeps download progress in one SQLite table keyed by target path, reached through a single
 * process-wide instance. query reads a row into a DownloadInfo, save writes one with replace, and
 * delete removes it. FileDownloader loads a row on start, saves as it stops or fails, and deletes
 * the row when a download finishes or is cancelled.
 */
package com.brarofen.net.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored state of unfinished file downloads, one row per target path, so a download can go
 * on from where it stopped.
 */
public class DBOperator {

  private static final String DATABASE_NAME = "net_download.db";
  private static final int DATABASE_VERSION = 1;
  private static final String TABLE = "download_info";
  private static final String URL = "url";
  private static final String PATH = "path";
  private static final String CONTENT_LENGTH = "content_length";
  private static final String RECEIVED = "received";

  private static DBOperator instance;

  private final SQLiteOpenHelper helper;

  private DBOperator(Context context) {
    helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // path is UNIQUE, which is what makes replace in save swap out the old row for a path
        // instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + URL + " TEXT, " + PATH + " TEXT UNIQUE, " + CONTENT_LENGTH + " INTEGER, "
            + RECEIVED + " INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all saved progress, so any unfinished download starts over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
      }
    };
  }

  /**
   * Synchronized so that concurrent first calls create only one instance. The application context
   * is kept so that no Activity is held.
   */
  public static synchronized DBOperator getInstance(Context context) {
    if (instance == null) {
      instance = new DBOperator(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * The stored download bound for path, or null.
   */
  public DownloadInfo query(String path) {
    Cursor cursor = helper.getReadableDatabase().query(TABLE, null, PATH + " = ?",
        new String[] {path}, null, null, null);
    try {
      // No row for path gives null, which FileDownloader.start treats as a fresh download.
      if (!cursor.moveToFirst()) {
        return null;
      }
      DownloadInfo info = new DownloadInfo();
      info.id = cursor.getLong(cursor.getColumnIndex("_id"));
      info.url = cursor.getString(cursor.getColumnIndex(URL));
      info.path = path;
      info.contentLength = cursor.getLong(cursor.getColumnIndex(CONTENT_LENGTH));
      info.received = cursor.getLong(cursor.getColumnIndex(RECEIVED));
      return info;
    } finally {
      cursor.close();
    }
  }

  /**
   * Stores the download, replacing the one stored for the same path.
   */
  public void save(DownloadInfo info) {
    ContentValues values = new ContentValues();
    values.put(URL, info.url);
    values.put(PATH, info.path);
    values.put(CONTENT_LENGTH, info.contentLength);
    values.put(RECEIVED, info.received);
    // replace deletes any row with the same path and inserts a new one, so the id changes on every
    // save. The new row id is stored back, or -1 if the insert failed.
    info.id = helper.getWritableDatabase().replace(TABLE, null, values);
  }

  public void delete(String path) {
    // A path with no row is no error; nothing is removed.
    helper.getWritableDatabase().delete(TABLE, PATH + " = ?", new String[] {path});
  }
}
