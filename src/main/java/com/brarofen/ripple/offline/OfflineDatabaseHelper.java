/*
 * Keeps serialized Entity models in one SQLite table, "model" in offline.db, keyed by model id,
 * with an offlined flag and a save timestamp. saveModel writes or replaces a row, setModelOfflined
 * sets the flag, and the readers decode the BLOB back into a Model with Wire. Most methods catch
 * their own exceptions and return a default (false, null, or an empty map or list) instead of
 * throwing. getAllModelsTimeAsc hands back an open cursor, which the caller must close.
 */
package com.brarofen.ripple.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.wire.Wire;
import com.brarofen.api.proto.Entity;
import com.brarofen.base.log.Log;
import com.brarofen.ripple_framework.facebook.RippleImagePipelineFactory;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OfflineDatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = "OfflineDatabaseHelper";
  private static final String DATABASE_NAME = "offline.db";

  private static final int DATABASE_VERSION = 1;

  public OfflineDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * The id is the primary key, so saveModel's replace overwrites any row with the same id;
   * offlined and timestamp default to 0.
   */
  private static final String SQL_CREATE_TABLE_MODEL =
      "CREATE TABLE IF NOT EXISTS "
          + ModelTable.TABLE_NAME
          + " ("
          + ModelTable.COLUMN_ID
          + " BIGINT NOT NULL DEFAULT 0 PRIMARY KEY, "
          + ModelTable.COLUMN_OFFLINED + " INTEGER NOT NULL DEFAULT 0, "
          + ModelTable.COLUMN_TIMESTAMP + " BIGINT NOT NULL DEFAULT 0, "
          + ModelTable.COLUMN_MODEL + " BLOB)";

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE_MODEL);
    // Runs only when offline.db is first created, so the small-image cache pruning happens once
    // per fresh database, not on every open.
    RippleDiskStorageCache ripple = ((RippleDiskStorageCache) RippleImagePipelineFactory
        .getInstance().getSmallImageDiskStorageCache());
    // drop small image cache entries older than one minute
    ripple.clearOldEntries(60000L);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Deletes every row; an SQLException is printed and swallowed.
   */
  public void clear() {
    try {
      getWritableDatabase().delete(ModelTable.TABLE_NAME, null, null);
    } catch (SQLException err) {
      err.printStackTrace();
    }
  }

  public boolean saveModel(Model model) {
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      db.beginTransaction();
      ContentValues values = new ContentValues();
      values.put(ModelTable.COLUMN_ID, model.getId());
      // The model is stored as its Entity proto bytes, the same form that getModel and
      // getAllOfflinedModels decode with Wire.
      values.put(ModelTable.COLUMN_MODEL, model.getEntity().toByteArray());
      values.put(ModelTable.COLUMN_TIMESTAMP, System.currentTimeMillis());
      // Replace deletes any row with this id and inserts a fresh one. Since offlined is not set
      // here, it returns to its default 0, so re-saving a model marks it not ready until
      // setModelOfflined runs again.
      db.replace(ModelTable.TABLE_NAME, null, values);

      db.setTransactionSuccessful();

    } catch (Exception err) {
      err.printStackTrace();
      return false;

    } finally {
      // Runs on both paths; if an exception skipped setTransactionSuccessful, ending the
      // transaction rolls the write back.
      if (db != null && db.inTransaction())
        db.endTransaction();
    }
    return true;
  }

  /**
   * Maps each stored id to OFFLINE_READY when its offlined flag is non-zero, else to
   * OFFLINE_NOT_READY; a failure partway through returns whatever was collected.
   */
  public Map<Long, OfflineStatus> getAllModelStatus() {

    Cursor c = null;
    Map<Long, OfflineStatus> map = new HashMap<Long, OfflineStatus>();
    try {
      SQLiteDatabase db = getReadableDatabase();
      String selection = null;
      String[] selectionArgs = null;
      String[] columns = new String[] { ModelTable.COLUMN_ID, ModelTable.COLUMN_OFFLINED };
      c = db.query(ModelTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null,
          null);
      // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does not
      // run.
      c.moveToFirst();
      while (!c.isAfterLast()) {

        long id = c.getLong(c.getColumnIndex(ModelTable.COLUMN_ID));
        int offlined = c.getInt(c.getColumnIndex(ModelTable.COLUMN_OFFLINED));
        map.put(id, offlined != 0 ? OfflineStatus.OFFLINE_READY : OfflineStatus.OFFLINE_NOT_READY);
        c.moveToNext();
      }

    } catch (Exception err) {
      Log.e(TAG, "getAllModelStatus.");
      err.printStackTrace();

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return map;
  }

  /**
   * Returns null if no row has this id or if the stored bytes fail to decode; catching Throwable
   * also covers decode errors.
   */
  public Model getModel(long id) {
    Model model = null;
    Cursor c = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      String selection = String.format("%s = ?", ModelTable.COLUMN_ID);
      String[] selectionArgs = new String[] { String.valueOf(id) };
      String[] columns = new String[] { ModelTable.COLUMN_MODEL };
      c = db.query(ModelTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null,
          null);
      c.moveToFirst();
      if (!c.isAfterLast()) { // result set exists
        int columnIndex = c.getColumnIndex(ModelTable.COLUMN_MODEL);
        byte[] bytes = c.getBlob(columnIndex);
        model = new Model(new Wire().parseFrom(bytes, Entity.class));
      }

    } catch (Throwable err) {
      Log.e(TAG, "get model error.");
      err.printStackTrace();

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return model;
  }

  /**
   * Returns up to limit rows whose offlined flag is 1 and whose timestamp is strictly earlier than
   * time, newest first. Example: with rows saved at 100, 200 and 300, a time of 250 and a limit of
   * 1 return only the row from 200.
   */
  public List<OfflineItem> getAllOfflinedModels(long time, int limit) {
    Cursor c = null;
    List<OfflineItem> list = new ArrayList<OfflineItem>();
    try {
      SQLiteDatabase db = getWritableDatabase();
      String selection = String
          .format("%s = ? AND %s < ?", ModelTable.COLUMN_OFFLINED, ModelTable.COLUMN_TIMESTAMP);
      String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(time) };
      String[] columns = new String[] { ModelTable.COLUMN_MODEL, ModelTable.COLUMN_TIMESTAMP };
      c = db.query(ModelTable.TABLE_NAME, columns, selection, selectionArgs, null, null,
          "timestamp DESC", null);
      c.moveToFirst();
      int counter = 0;
      while (!c.isAfterLast()) {
        int columnIndex = c.getColumnIndex(ModelTable.COLUMN_MODEL);
        byte[] bytes = c.getBlob(columnIndex);
        Model model = new Model(new Wire().parseFrom(bytes, Entity.class));
        OfflineItem item = new OfflineItem();
        item.model = model;
        item.timestamp = c.getLong(c.getColumnIndex(ModelTable.COLUMN_TIMESTAMP));
        list.add(item);
        // The count is checked after each add, so a limit of zero or less still returns the first
        // match.
        counter++;
        // Stops once limit items have been added.
        if (counter >= limit)
          break;
        c.moveToNext();
      }

    } catch (Throwable err) {
      Log.e(TAG, "get model error.");
      err.printStackTrace();

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return list;
  }

  /**
   * Updates only the flag; if no row has the model's id, nothing changes and no error is raised.
   */
  public void setModelOfflined(Model model, OfflineStatus status) {
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      db.beginTransaction();
      String selection = String.format("%s = ?", ModelTable.COLUMN_ID);
      String[] selectionArgs = new String[] { String.valueOf(model.getId()) };
      ContentValues values = new ContentValues();

      values.put(ModelTable.COLUMN_OFFLINED, status.getValue());
      db.update(ModelTable.TABLE_NAME, values, selection, selectionArgs);
      db.setTransactionSuccessful();
    } catch (Exception err) {
      err.printStackTrace();

    } finally {
      if (db != null && db.inTransaction())
        db.endTransaction();
    }
  }

  /**
   * The caller owns the returned cursor and must close it; it is null if the query throws. Rows
   * come oldest first, with all columns.
   */
  public Cursor getAllModelsTimeAsc() {
    Cursor c = null;
    try {
      SQLiteDatabase db = getReadableDatabase();
      c = db.query(ModelTable.TABLE_NAME, null, null, null, null, null, "timestamp ASC", null);

    } catch (Exception err) {
      err.printStackTrace();

    }
    return c;
  }

  /**
   * Returns true only when a row with this id was deleted; a missing id or an exception gives
   * false.
   */
  public boolean removeModel(long id) {
    boolean result = false;
    try {
      SQLiteDatabase db = getWritableDatabase();
      String where = ModelTable.COLUMN_ID + "=?";
      String[] whereArgs = { String.valueOf(id) };
      int count = db.delete(ModelTable.TABLE_NAME, where, whereArgs);
      result = count > 0;

    } catch (Exception err) {
      err.printStackTrace();

    }
    return result;
  }

  /**
   * Both public overloads turn their ids into strings, which are bound as the arguments of the IN
   * clause.
   */
  public boolean removeModelsWithIds(List<Long> ids) {
    String[] ss = new String[ids.size()];
    for (int i = 0; i < ids.size(); i++)
      ss[i] = String.valueOf(ids.get(i));
    return this.removeModels(ss);
  }

  public boolean removeModels(List<Model> models) {
    String[] ss = new String[models.size()];
    for (int i = 0; i < models.size(); i++)
      ss[i] = String.valueOf(models.get(i).getId());
    return this.removeModels(ss);
  }

  private boolean removeModels(String[] args) {
    boolean result = false;
    try {
      SQLiteDatabase db = getWritableDatabase();
      // Builds one placeholder per id: for three ids, new char[2] holds two NUL characters, each
      // becomes "?,", and the closing "?)" gives "id IN (?,?,?)". An empty list makes the array
      // size -1, which throws, and the catch turns that into false.
      String where = ModelTable.COLUMN_ID + " IN ("
          + new String(new char[args.length - 1]).replace("\0", "?,")
          + "?)"; // repeat (?,) and add 1 ?
      int count = db.delete(ModelTable.TABLE_NAME, where, args);
      result = count > 0;

    } catch (Exception err) {
      err.printStackTrace();

    }
    return result;
  }

  /**
   * Table and column names used by the schema and the queries above.
   */
  public static final class ModelTable {
    public static final String TABLE_NAME = "model";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_OFFLINED = "offlined";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_TIMESTAMP = "timestamp";
  }

}
