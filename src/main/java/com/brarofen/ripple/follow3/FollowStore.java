/*
 * Keeps the followed-app list in a SQLite database with two tables. The entity table holds one row
 * per followed item with its serialized Entity protobuf, follow flag, priority, timestamp and
 * title, and the visitor table holds a last-visit time per id. loadAll joins the two tables and
 * rebuilds FollowItem objects. saveAll replaces the whole entity table in one transaction, while
 * add, remove and updateTimestamp touch single rows. visit and visitAll record visit times
 * separately, so clearing or rewriting the entity table leaves visitor rows in place, and they
 * join back by id on the next load.
 */
package com.brarofen.ripple.follow3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.wire.Wire;
import com.brarofen.api.proto.Entity;
import com.brarofen.base.log.Log;
import com.brarofen.ripple_framework.model.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FollowStore extends SQLiteOpenHelper {
  private static final String TAG = "follow_v3";
  private static final String DATABASE = "follow.db";
  private static final int DATABASE_VERSION = 1;
  private static final String PN_INSTAGRAM = "com.instagram.android";
  /**
   * count defaults to 1 and no method here writes it, so every row keeps that default; follow also
   * defaults to 1, but add and saveAll always set it explicitly.
   */
  private static final String SQL_CREATE_TABLE_ENTITY = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(EntityTable.TABLE_NAME)
      .append(" (")
      .append(EntityTable.COL_ID).append(" BIGINT NOT NULL DEFAULT 0 PRIMARY KEY, ")
      .append(EntityTable.COL_TIMESTAMP).append(" BIGINT NOT NULL DEFAULT 0, ")
      .append(EntityTable.COL_FOLLOW).append(" INT DEFAULT 1, ")
      .append(EntityTable.COL_PRIORITY).append(" INT DEFAULT 1, ")
      .append(EntityTable.COL_COUNT).append(" INT DEFAULT 1, ")
      .append(EntityTable.COL_TITLE).append(" TEXT, ")
      .append(EntityTable.COL_ENTITY).append(" BLOB")
      .append(")").toString();
  private static final String SQL_CREATE_TABLE_VISITOR = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(VisitorTable.TABLE_NAME)
      .append(" (")
      .append(VisitorTable.COL_ID).append(" BIGINT NOT NULL DEFAULT 0 PRIMARY KEY, ")
      .append(VisitorTable.COL_VISIT).append(" BIGINT NOT NULL DEFAULT 0")
      .append(")").toString();
  /**
   * Empties only the entity table; visitor rows survive, which is how visit times outlive saveAll
   * and clear.
   */
  private static final String SQL_DELETE_TABLE = new StringBuilder()
      .append("DELETE FROM ").append(EntityTable.TABLE_NAME).toString();

  public FollowStore(Context context) {
    this(context, null);
  }

  /**
   * A non-null userId is prefixed to the file name, so each user gets a separate database: userId
   * "42" opens "42follow.db", while null opens "follow.db".
   */
  public FollowStore(Context context, String userId) {
    super(context, (userId == null ? DATABASE : userId + DATABASE), null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE_ENTITY);
    db.execSQL(SQL_CREATE_TABLE_VISITOR);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public List<FollowItem> loadAll() {
    return loadAll(null);
  }

  public List<FollowItem> loadAll(String arg) {
    List<FollowItem> list = new ArrayList<FollowItem>();
    Cursor cursor = null;
    try {
      // The left join keeps entities that were never visited, giving a null visit column. The
      // selected column order (follow 0, timestamp 1, entity blob 2, priority 3, visit 4) is what
      // the index-based getters below depend on.
      cursor = getReadableDatabase().rawQuery("select entity.follow, entity.timestamp, "
          + "entity.entity, entity.priority, visitor.visit"
          + " from entity left join visitor on entity.id = visitor.id", null);
      if (cursor != null) {
        cursor.moveToFirst();
        Wire wire = new Wire();
        while (!cursor.isAfterLast()) {
          // Each blob is decoded back into an Entity; a parse failure throws IOException, which
          // stops the loop and returns only the items read before it.
          Entity entity = wire.parseFrom(cursor.getBlob(2), Entity.class);
          FollowItem item = new FollowItem(new Model(entity), cursor.getLong(1),
              cursor.getInt(3), cursor.getInt(0) != 0,
              cursor.isNull(4) ? 0 : cursor.getLong(4));
          list.add(item);
          cursor.moveToNext();
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    Log.d(TAG, "read list %d", list.size());
    return list;
  }

  public void saveAll(List<FollowItem> list) {
    long start = System.currentTimeMillis();
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      // The delete and the inserts share one transaction: if anything in the loop throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the delete as well, so
      // the previous rows remain.
      db.beginTransaction();
      db.execSQL(SQL_DELETE_TABLE);
      for (FollowItem item : list) {
        ContentValues values = new ContentValues();
        values.put(EntityTable.COL_ID, item.model.getPackageName());
        values.put(EntityTable.COL_TIMESTAMP, item.timestamp);
        values.put(EntityTable.COL_PRIORITY, item.priority);
        values.put(EntityTable.COL_TITLE, item.model.getAppDetail().title);
        values.put(EntityTable.COL_ENTITY, item.model.getEntity().toByteArray());
        values.put(EntityTable.COL_FOLLOW, item.follow);
        db.insert(EntityTable.TABLE_NAME, null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // inTransaction covers the case where getWritableDatabase or beginTransaction threw before
      // any transaction started.
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
    }
    Log.d(TAG, "save %d cost %d", list.size(), System.currentTimeMillis() - start);
  }

  /**
   * Updates first and inserts only when no row matched, giving one visitor row per id; repeated
   * visits overwrite the stored time instead of adding rows.
   */
  public void visit(FollowItem item) {
    ContentValues values = new ContentValues();
    values.put(VisitorTable.COL_ID, item.model.getPackageName());
    values.put(VisitorTable.COL_VISIT, item.getLatestVisit());
    int updateSize = getWritableDatabase().update(VisitorTable.TABLE_NAME, values, VisitorTable.COL_ID + "=?", new String[]{String.valueOf(item.pn)});
    if (updateSize <= 0) {
      getWritableDatabase().insert(VisitorTable.TABLE_NAME, null, values);
    }
  }

  public void visitAll(List<FollowItem> list) {
    SQLiteDatabase db = getWritableDatabase();
    // Batches the same update-then-insert as visit, so a long list is written in a single commit.
    db.beginTransaction();
    for (FollowItem item : list) {
      ContentValues values = new ContentValues();
      values.put(VisitorTable.COL_ID, item.model.getPackageName());
      values.put(VisitorTable.COL_VISIT, item.getLatestVisit());
      int updateSize = getWritableDatabase().update(VisitorTable.TABLE_NAME, values, VisitorTable.COL_ID + "=?", new String[]{String.valueOf(item.pn)});
      if (updateSize <= 0) {
        db.insert(VisitorTable.TABLE_NAME, null, values);
      }
    }
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  /**
   * Only updates an existing row; if the item has no entity row, nothing is written.
   */
  public void updateTimestamp(FollowItem item) {
    ContentValues values = new ContentValues();
    values.put(EntityTable.COL_ID, item.model.getPackageName());
    values.put(EntityTable.COL_TIMESTAMP, item.timestamp);
    getWritableDatabase().update(EntityTable.TABLE_NAME, values, EntityTable.COL_ID + "=?", new String[]{String.valueOf(item.pn)});
  }

  /**
   * Upserts the full row and always marks it followed, whatever item.follow holds; saveAll, by
   * contrast, copies item.follow.
   */
  public void add(FollowItem item) {
    ContentValues values = new ContentValues();
    values.put(EntityTable.COL_ID, item.model.getPackageName());
    values.put(EntityTable.COL_TIMESTAMP, item.timestamp);
    values.put(EntityTable.COL_PRIORITY, item.priority);
    values.put(EntityTable.COL_TITLE, item.model.getAppDetail().title);
    values.put(EntityTable.COL_ENTITY, item.model.getEntity().toByteArray());
    values.put(EntityTable.COL_FOLLOW, true);
    long updateSize = getWritableDatabase().update(EntityTable.TABLE_NAME, values, EntityTable.COL_ID + "=?", new String[]{String.valueOf(item.pn)});
    if (updateSize <= 0) {
      getWritableDatabase().insert(EntityTable.TABLE_NAME, null, values);
    }
  }

  public void remove(String pn) {
    getWritableDatabase().delete(EntityTable.TABLE_NAME, EntityTable.COL_ID + "=?", new String[]{pn});
  }

  /**
   * Returns true only when a row exists and its follow column equals 1; a missing row, a follow
   * value of 0 or an SQLException all give false.
   */
  public boolean isFollowed(String pn) {
    Cursor cursor = null;
    try {
      cursor = getReadableDatabase().query(EntityTable.TABLE_NAME, null, EntityTable.COL_ID + "=?",
          new String[]{pn}, null, null, null, null);
      if (cursor != null) {
        return cursor.moveToFirst()
            && cursor.getInt(cursor.getColumnIndex(EntityTable.COL_FOLLOW)) == 1;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  public void clear() {
    Log.d(TAG, "clear");
    getWritableDatabase().execSQL(SQL_DELETE_TABLE);
  }

  private static final class EntityTable {
    private static final String TABLE_NAME = "entity";
    private static final String COL_ID = "id";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_FOLLOW = "follow";
    private static final String COL_PRIORITY = "priority";
    private static final String COL_COUNT = "count";
    private static final String COL_TITLE = "title";
    private static final String COL_ENTITY = "entity";
  }

  private static final class VisitorTable {
    private static final String TABLE_NAME = "visitor";
    private static final String COL_ID = "id";
    private static final String COL_VISIT = "visit";
  }
}
