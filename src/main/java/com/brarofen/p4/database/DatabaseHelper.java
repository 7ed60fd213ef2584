/*
 * Opens a SQLite database through SQLiteOpenHelper and hands schema work for several tables in one
 * file to a list of TableHelper objects. Creating the database calls each helper's createTable. An
 * upgrade or downgrade runs each helper one version step at a time inside a transaction. If a step
 * returns false or the transaction throws, every table is dropped and created again, and its data
 * is lost.
 */
package com.brarofen.p4.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarofen.base.log.Log;

/**
 * 封装SQLiteOpenHelper，支持同一文件多个表的创建更新
 * */
public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String LOG_TAG = "P2DatabaseHelper";

  /**
   * The target version; upgrade and downgrade compare against it to tell whether every step
   * finished.
   */
  private final int dbVersion;
  private final Context context;
  private final TableHelper[] builders;


  public DatabaseHelper(Context context, String name, int version, TableHelper... builders) {
    super(context, name, null, version);
    this.context = context;
    this.dbVersion = version;
    this.builders = builders;
  }

  public DatabaseHelper(Context context, String name, int version, DatabaseErrorHandler errorHandler,
      TableHelper... builders) {
    super(context, name, null, version, errorHandler);
    this.context = context;
    this.dbVersion = version;
    this.builders = builders;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    if (builders != null) {
      for (TableHelper builder:builders) {
        builder.createTable(context, db);
      }
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // doneVersion stays at oldVersion unless every step succeeds, and a mismatch triggers the
    // rebuild below.
    int doneVersion = oldVersion;
    if (doneVersion < this.dbVersion) {
      db.beginTransaction();
      boolean suc = true;
      try {
        // Each helper runs all its steps before the next helper starts; for old 2 and new 4 a
        // helper gets updateTable(2,3) and then (3,4). Once a step returns false, the && skips
        // every remaining call for every helper.
        for (TableHelper builder:builders != null ? builders : new TableHelper[0]) {
          for (int version = oldVersion + 1; version<=newVersion; version++) {
            suc = suc && builder.updateTable(db, version-1, version);
          }
        }
        if (suc) {
          doneVersion = this.dbVersion;
        }
        // This is reached even after a false step, so changes from earlier steps are committed;
        // only a caught exception rolls the transaction back.
        db.setTransactionSuccessful();
      } catch (SQLException e) {
        Log.e(LOG_TAG, "Update DB failed.", e);
      } catch (IllegalStateException e) {
        Log.e(LOG_TAG, "Update DB failed.", e);
      } finally {
        db.endTransaction();
      }
    }
    // Dropping and recreating happen outside the transaction, after a false step or a caught
    // exception.
    if (doneVersion != this.dbVersion && builders != null) {
      Log.w(LOG_TAG, "Destroying all old data.");
      for (TableHelper builder:builders) {
        builder.dropTable(db);
      }
      onCreate(db);
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    int doneVersion = oldVersion;
    if (doneVersion > this.dbVersion) {
      db.beginTransaction();
      boolean suc = true;
      try {
        for (TableHelper builder:builders != null ? builders : new TableHelper[0]) {
          // Steps run downward: old 5 and new 3 give downgradeTable(5,4) and then (4,3). With
          // AbsTableHelper's default, the first call returns false, so the rebuild follows.
          for (int version = oldVersion - 1; version>=newVersion; version--) {
            suc = suc && builder.downgradeTable(db, version+1, version);
          }
        }
        if (suc) {
          doneVersion = this.dbVersion;
        }
        db.setTransactionSuccessful();
      } catch (SQLException e) {
        // Only SQLException is caught here; an IllegalStateException leaves the method, unlike in
        // onUpgrade.
        Log.e(LOG_TAG, "Update DB failed.", e);
      } finally {
        db.endTransaction();
      }
    }
    if (doneVersion != this.dbVersion && builders != null) {
      Log.w(LOG_TAG, "Destroying all old data.");
      for (TableHelper builder:builders) {
        builder.dropTable(db);
      }
      onCreate(db);
    }
  }

  /**
   * updateTable and downgradeTable each move one table by exactly one version; returning false
   * asks for a full drop and rebuild.
   */
  public interface TableHelper {

    String getTableName();

    void createTable(Context context, SQLiteDatabase db);

    void dropTable(SQLiteDatabase db);

    boolean updateTable(SQLiteDatabase db, int oldVersion, int newVersion);

    boolean downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
  }

  public static abstract class AbsTableHelper implements TableHelper {

    private final String tableName;

    protected AbsTableHelper(String tableName) {
      super();
      this.tableName = tableName;
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
      db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    @Override
    public boolean updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
      // By default, every upgrade step counts as done with no schema change.
      return true;
    }

    @Override
    public boolean downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
      return false;
    }

    @Override
    public String getTableName() {
      return tableName;
    }

  }


}
