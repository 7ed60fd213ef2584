/*
 * Creates the SQLite database of favorite entities, kept in one table keyed by a 64-bit id with
 * type, timestamp, version, favorite and modified columns and a message blob; the file name comes
 * from the caller and the schema is at version 1.
 */
package com.brarofen.ripple.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  /**
   * Rows default to favorite=1 and modified=1, so an insert that leaves them out counts as
   * favorited and modified; IF NOT EXISTS lets the statement run again on an existing file.
   */
  private static final String SQL_CREATE_TABLE_ENTITY =
      "CREATE TABLE IF NOT EXISTS " + EntityTable.TABLE_NAME + " ("
          + EntityTable.COLUMN_KEY + " BIGINT NOT NULL DEFAULT 0 PRIMARY KEY, "
          + EntityTable.COLUMN_TYPE + " INT, "
          + EntityTable.COLUMN_TIMESTAMP + " BIGINT NOT NULL DEFAULT 0, "
          + EntityTable.COLUMN_VERSION + " BIGINT NOT NULL DEFAULT 0, "
          + EntityTable.COLUMN_FAVORITE + " INT DEFAULT 1, "
          + EntityTable.COLUMN_MODIFIED + " INT DEFAULT 1, "
          + EntityTable.COLUMN_MESSAGE + " BLOB)";


  public FavoriteDatabaseHelper(Context context, String name) {
    super(context, name, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE_ENTITY);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  /**
   * Table and column names shared by the create statement and by any code that queries the table.
   */
  public static final class EntityTable {
    public static final String TABLE_NAME = "model";

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_MODIFIED = "modified";
    public static final String COLUMN_MESSAGE = "message";
  }

}
