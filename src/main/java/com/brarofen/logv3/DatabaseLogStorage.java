package com.brarofen.logv3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarofen.logv3.model.packages.LogReportEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The events waiting to be sent, one row each (the event's protobuf bytes). {@link #output} writes
 * every waiting event to a report, each as its length (4 bytes, big-endian) and its bytes, and
 * returns the last row written; the rows up to it are deleted once that report was sent.
 */
class DatabaseLogStorage {
  private static final String DB_NAME = "log_v3.db";
  private static final String TABLE = "log";
  private static final String COLUMN_ID = "_id";
  private static final String COLUMN_DATA = "data";

  private final SQLiteOpenHelper helper;

  DatabaseLogStorage(Context context) {
    helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATA + " BLOB NOT NULL)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  synchronized void store(LogReportEvent event) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_DATA, event.toByteArray());
    helper.getWritableDatabase().insert(TABLE, null, values);
  }

  /** @return the id of the last row written, or 0 when no event is waiting */
  synchronized long output(OutputStream out) throws IOException {
    long rowId = 0;
    DataOutputStream data = new DataOutputStream(out);
    Cursor cursor = helper.getReadableDatabase().query(TABLE,
        new String[] {COLUMN_ID, COLUMN_DATA}, null, null, null, null, COLUMN_ID);
    try {
      while (cursor.moveToNext()) {
        byte[] event = cursor.getBlob(1);
        data.writeInt(event.length);
        data.write(event);
        rowId = cursor.getLong(0);
      }
    } finally {
      cursor.close();
    }
    data.flush();
    return rowId;
  }

  synchronized void onOutputSuccess(long rowId) {
    helper.getWritableDatabase().delete(TABLE, COLUMN_ID + " <= ?", new String[] {String.valueOf(rowId)});
  }

  /** The rows stay, and go with the next report. */
  synchronized void onOutputFail(long rowId) {
  }
}
