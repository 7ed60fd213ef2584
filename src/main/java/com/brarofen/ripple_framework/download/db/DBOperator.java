/*
 * Stores download records in one SQLite table keyed by identity and reads them back as
 * DownloadInfo objects. Every public method posts its work to a background thread, where the
 * database is opened and used, then posts the result back through a handler bound to the creating
 * thread's looper, so callbacks arrive on that thread in the order the operations were queued.
 * toValues turns a record into a row and read turns a row back, and both must stay in step with
 * the columns made in onCreate. Every write goes through operate, which turns any runtime failure
 * into a false result.
 */
package com.brarofen.ripple_framework.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.squareup.wire.Wire;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.base.log.Log;
import com.brarofen.download.rpc.InnerDownloadFilter;
import com.brarofen.download2.DownloadInfo2;
import com.brarofen.download2.DownloadRequestParam;
import com.brarofen.logv3.model.packages.DownloadPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.download.DownloadInfo;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloads in a database, one row per identity. Every operation runs on the database's
 * own thread and answers on the thread that made this operator.
 */
public class DBOperator {

  private static final String TAG = DBOperator.class.getSimpleName();
  private static final String DATABASE_NAME = "ripple_download.db";
  /**
   * Changing this runs onUpgrade, which drops the table and recreates it empty.
   */
  private static final int DATABASE_VERSION = 1;
  private static final String TABLE = "downloads";

  private static final String IDENTITY = "identity";
  private static final String DOWNLOAD_ID = "download_id";
  /**
   * Status, visibility and total size take their column names from the areas of
   * InnerDownloadFilter rather than from literals here.
   */
  private static final String STATUS = InnerDownloadFilter.FilterArea.STATUS.getColumnName();
  private static final String VISIBLE = InnerDownloadFilter.FilterArea.VISIBLE.getColumnName();
  private static final String CONTENT_TYPE = "content_type";
  private static final String TITLE = "title";
  private static final String ICON = "icon";
  private static final String LAST_MOD = "last_mod";
  private static final String PACKAGE_NAME = "package_name";
  private static final String VERSION_CODE = "version_code";
  private static final String EXTRA_ID = "extra_id";
  private static final String EXTRA_TYPE = "extra_type";
  private static final String EXTRA_DATA = "extra_data";
  private static final String ALLOW_IN_MOBILE = "allow_in_mobile";
  private static final String IS_PRE_DOWNLOAD = "is_pre_download";
  private static final String MANUAL_INSTALL = "manual_install";
  private static final String VIEW_LOG_PACKAGE = "view_log_package";
  private static final String TYPE = "type";
  private static final String VERIFY_TYPE = "verify_type";
  private static final String MESSAGE_DIGEST = "message_digest";
  private static final String URL = "url";
  private static final String URL_V1 = "url_v1";
  private static final String FILE_PATH = "file_path";
  private static final String COOKIES = "cookies";
  private static final String REFER = "refer";
  private static final String STATE = "state";
  private static final String PROGRESS = "progress";
  private static final String TOTAL_SIZE = InnerDownloadFilter.FilterArea.SIZE.getColumnName();
  private static final String RECEIVED = "received";

  /**
   * Gets the loaded list on the creating thread; after a failed query the list holds only the rows
   * read before the failure, possibly none.
   */
  public interface QueryCallback {
    void onQueried(List<DownloadInfo> infos);
  }

  /**
   * Gets whether a write succeeded, on the creating thread.
   */
  public interface OperationCallback {
    void onOperated(boolean isSuccessful);
  }

  private final SQLiteOpenHelper helper;
  private final Handler dbHandler;
  /**
   * Bound to the looper of the thread that runs the constructor, so the operator must be made on a
   * thread that has one; every callback is delivered there.
   */
  private final Handler callbackHandler = new Handler(Looper.myLooper());

  public DBOperator(Context context, EventBus eventBus) {
    // The database file is opened lazily by the first getReadableDatabase or getWritableDatabase
    // call on the database thread, which runs onCreate for a new file.
    helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // The identity primary key is why a plain insert of a stored download fails and what
        // updateStateChange replaces on.
        db.execSQL("CREATE TABLE " + TABLE + " (" + IDENTITY + " TEXT PRIMARY KEY, "
            + DOWNLOAD_ID + " TEXT, " + STATUS + " TEXT, " + VISIBLE + " INTEGER, "
            + CONTENT_TYPE + " TEXT, " + TITLE + " TEXT, " + ICON + " TEXT, "
            + LAST_MOD + " INTEGER, " + PACKAGE_NAME + " TEXT, " + VERSION_CODE + " INTEGER, "
            + EXTRA_ID + " TEXT, " + EXTRA_TYPE + " TEXT, " + EXTRA_DATA + " TEXT, "
            + ALLOW_IN_MOBILE + " INTEGER, " + IS_PRE_DOWNLOAD + " INTEGER, "
            + MANUAL_INSTALL + " INTEGER, " + VIEW_LOG_PACKAGE + " BLOB, " + TYPE + " TEXT, "
            + VERIFY_TYPE + " TEXT, " + MESSAGE_DIGEST + " TEXT, " + URL + " TEXT, "
            + URL_V1 + " TEXT, " + FILE_PATH + " TEXT, " + COOKIES + " TEXT, " + REFER + " TEXT, "
            + STATE + " TEXT, " + PROGRESS + " INTEGER, " + TOTAL_SIZE + " INTEGER, "
            + RECEIVED + " INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored downloads are not carried over: the old table and all its rows are discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
      }
    };
    // One thread runs every posted task in turn, so reads and writes never overlap and run in call
    // order.
    HandlerThread thread = new HandlerThread("download-db");
    thread.start();
    dbHandler = new Handler(thread.getLooper());
  }

  /**
   * Reads every row; a failure is logged and the callback still runs with whatever was read.
   */
  public void queryAllInfos(final QueryCallback callback) {
    dbHandler.post(new Runnable() {
      @Override
      public void run() {
        final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        try {
          Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
              null);
          try {
            while (cursor.moveToNext()) {
              infos.add(read(cursor));
            }
          } finally {
            cursor.close();
          }
        } catch (RuntimeException e) {
          Log.e(TAG, "query failed", e);
        }
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onQueried(infos);
          }
        });
      }
    });
  }

  public void insert(DownloadInfo info, OperationCallback callback) {
    // Built on the calling thread, so the row is a snapshot of info at call time and later changes
    // to info are not written.
    final ContentValues values = toValues(info);
    operate(callback, new Operation() {
      @Override
      public boolean run(SQLiteDatabase db) {
        // A plain insert returns -1 when the identity is already stored, so a duplicate reports
        // false instead of overwriting.
        return db.insert(TABLE, null, values) != -1;
      }
    });
  }

  /**
   * Wraps the single download in a list so both overloads share the same transaction.
   */
  public void delete(DownloadInfo info, OperationCallback callback) {
    List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
    infos.add(info);
    delete(infos, callback);
  }

  public void delete(List<DownloadInfo> infos, OperationCallback callback) {
    // Identities are collected on the calling thread, a snapshot taken before the task runs.
    final List<String> identities = new ArrayList<String>();
    for (DownloadInfo info : infos) {
      identities.add(info.identity);
    }
    operate(callback, new Operation() {
      @Override
      public boolean run(SQLiteDatabase db) {
        // One transaction for the batch: if any delete throws, endTransaction rolls all of them
        // back and operate reports false. An identity that matches no row is not an error, so the
        // result is true even when nothing was deleted.
        db.beginTransaction();
        try {
          for (String identity : identities) {
            db.delete(TABLE, IDENTITY + " = ?", new String[] {identity});
          }
          db.setTransactionSuccessful();
          return true;
        } finally {
          db.endTransaction();
        }
      }
    });
  }

  /**
   * Writes the whole download, adding it when it is not stored yet.
   */
  public void updateStateChange(DownloadInfo info, OperationCallback callback) {
    final ContentValues values = toValues(info);
    operate(callback, new Operation() {
      @Override
      public boolean run(SQLiteDatabase db) {
        // CONFLICT_REPLACE removes a stored row with the same identity and inserts the new one, so
        // every column is rewritten.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
      }
    });
  }

  public void updateProgressChange(DownloadInfo info, OperationCallback callback) {
    final String identity = info.identity;
    // Only the status and the three progress columns are written, leaving the rest of the row as
    // stored.
    final ContentValues values = new ContentValues();
    values.put(STATUS, info.status.name());
    values.put(PROGRESS, info.basic.progress);
    values.put(TOTAL_SIZE, info.basic.totalSize);
    values.put(RECEIVED, info.basic.received);
    operate(callback, new Operation() {
      @Override
      public boolean run(SQLiteDatabase db) {
        // Success means exactly one row changed; a download not stored yet updates zero rows and
        // reports false rather than being added.
        return db.update(TABLE, values, IDENTITY + " = ?", new String[] {identity}) == 1;
      }
    });
  }

  /**
   * A write run on the database thread; its return value becomes the callback's result.
   */
  private interface Operation {
    boolean run(SQLiteDatabase db);
  }

  /**
   * Opens the writable database on the database thread, runs the operation, logs any
   * RuntimeException and reports it as false, then delivers the result on the creating thread.
   */
  private void operate(final OperationCallback callback, final Operation operation) {
    dbHandler.post(new Runnable() {
      @Override
      public void run() {
        boolean successful;
        try {
          successful = operation.run(helper.getWritableDatabase());
        } catch (RuntimeException e) {
          Log.e(TAG, "write failed", e);
          successful = false;
        }
        // Copied into a final local so the inner runnable can capture it.
        final boolean result = successful;
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onOperated(result);
          }
        });
      }
    });
  }

  /**
   * Enums are stored by name() and a null enum as SQL NULL, booleans become 1 or 0, and the view
   * log package is stored as its protobuf bytes.
   */
  private static ContentValues toValues(DownloadInfo info) {
    ContentValues values = new ContentValues();
    values.put(IDENTITY, info.identity);
    values.put(DOWNLOAD_ID, info.downloadId);
    values.put(STATUS, info.status.name());
    values.put(VISIBLE, info.visible);
    values.put(CONTENT_TYPE, info.contentType == null ? null : info.contentType.name());
    values.put(TITLE, info.title);
    values.put(ICON, info.icon);
    values.put(LAST_MOD, info.lastMod);
    values.put(PACKAGE_NAME, info.packageName);
    values.put(VERSION_CODE, info.versionCode);
    values.put(EXTRA_ID, info.extraId);
    values.put(EXTRA_TYPE, info.extraType);
    values.put(EXTRA_DATA, info.extraData);
    values.put(ALLOW_IN_MOBILE, info.allowInMobile);
    values.put(IS_PRE_DOWNLOAD, info.isPreDownload);
    values.put(MANUAL_INSTALL, info.manualInstall);
    values.put(VIEW_LOG_PACKAGE, info.viewLogPackage == null ? null : info.viewLogPackage.toByteArray());
    DownloadRequestParam param = info.basic.param;
    values.put(TYPE, param.type == null ? null : param.type.name());
    values.put(VERIFY_TYPE, param.verifyType == null ? null : param.verifyType.name());
    values.put(MESSAGE_DIGEST, param.messageDigest);
    values.put(URL, param.url);
    // The v1 url lives in the param's extras under download_url_v1; read puts it back under the
    // same key.
    values.put(URL_V1, param.extras.get("download_url_v1"));
    values.put(FILE_PATH, param.filepath);
    values.put(COOKIES, param.cookies);
    values.put(REFER, param.refer);
    values.put(STATE, info.basic.state == null ? null : info.basic.state.name());
    values.put(PROGRESS, info.basic.progress);
    values.put(TOTAL_SIZE, info.basic.totalSize);
    values.put(RECEIVED, info.basic.received);
    return values;
  }

  /**
   * Rebuilds a DownloadInfo from the cursor's current row, the inverse of toValues. Columns are
   * looked up by name, so their order in onCreate does not matter. An unknown enum name throws
   * IllegalArgumentException, which queryAllInfos catches.
   */
  private static DownloadInfo read(Cursor cursor) {
    DownloadRequestParam param = new DownloadRequestParam();
    String type = string(cursor, TYPE);
    // A missing type falls back to COMMON, while the other missing enums stay null.
    param.type = type == null ? DownloadRequestParam.Type.COMMON : DownloadRequestParam.Type.valueOf(type);
    String verifyType = string(cursor, VERIFY_TYPE);
    param.verifyType = verifyType == null ? null : DownloadPackage.VerifyType.valueOf(verifyType);
    param.messageDigest = string(cursor, MESSAGE_DIGEST);
    param.url = string(cursor, URL);
    param.extras.put("download_url_v1", string(cursor, URL_V1));
    param.filepath = string(cursor, FILE_PATH);
    param.cookies = string(cursor, COOKIES);
    param.refer = string(cursor, REFER);

    DownloadInfo2 basic = new DownloadInfo2(param);
    String state = string(cursor, STATE);
    if (state != null) {
      basic.state = DownloadInfo2.State.valueOf(state);
    }
    // getInt and getLong give 0 for a NULL column.
    basic.progress = cursor.getInt(cursor.getColumnIndex(PROGRESS));
    basic.totalSize = cursor.getLong(cursor.getColumnIndex(TOTAL_SIZE));
    basic.received = cursor.getLong(cursor.getColumnIndex(RECEIVED));

    DownloadInfo info = new DownloadInfo();
    info.setBasic(basic);
    info.identity = string(cursor, IDENTITY);
    info.downloadId = string(cursor, DOWNLOAD_ID);
    info.status = DownloadInfo.Status.valueOf(string(cursor, STATUS));
    // Booleans were stored as 1 or 0, so any nonzero value reads as true.
    info.visible = cursor.getInt(cursor.getColumnIndex(VISIBLE)) != 0;
    String contentType = string(cursor, CONTENT_TYPE);
    info.contentType = contentType == null ? null : ContentTypeEnum.ContentType.valueOf(contentType);
    info.title = string(cursor, TITLE);
    info.icon = string(cursor, ICON);
    info.lastMod = cursor.getLong(cursor.getColumnIndex(LAST_MOD));
    info.packageName = string(cursor, PACKAGE_NAME);
    info.versionCode = cursor.getInt(cursor.getColumnIndex(VERSION_CODE));
    info.extraId = string(cursor, EXTRA_ID);
    info.extraType = string(cursor, EXTRA_TYPE);
    info.extraData = string(cursor, EXTRA_DATA);
    info.allowInMobile = cursor.getInt(cursor.getColumnIndex(ALLOW_IN_MOBILE)) != 0;
    info.isPreDownload = cursor.getInt(cursor.getColumnIndex(IS_PRE_DOWNLOAD)) != 0;
    info.manualInstall = cursor.getInt(cursor.getColumnIndex(MANUAL_INSTALL)) != 0;
    byte[] viewLogPackage = cursor.getBlob(cursor.getColumnIndex(VIEW_LOG_PACKAGE));
    // Bytes that do not parse are logged and leave viewLogPackage unset, keeping the rest of the
    // row.
    if (viewLogPackage != null) {
      try {
        info.viewLogPackage = new Wire().parseFrom(viewLogPackage, ViewLogPackage.class);
      } catch (IOException e) {
        Log.e(TAG, "bad view log package of " + info.identity, e);
      }
    }
    return info;
  }

  /**
   * Gives null for a NULL value.
   */
  private static String string(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndex(column));
  }
}
