/*
 * Extends DatabaseHelper for a database given by absolute path, which may lie under external
 * storage, and wraps the common SQLite calls so each one is counted while it runs. checkMode picks
 * a mode from the path and API level. On old platforms the database is closed whenever the count
 * drops to zero. In the normal external mode, a FileObserver on the storage root closes the
 * database when ".android_secure" reports a close event. Queries hold their count until the
 * returned cursor is closed. In the normal external mode, each data method first throws
 * SQLiteDiskIOException if the file is gone and the root is not writable.
 */
package com.brarofen.p4.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.brarofen.base.log.Log;
import com.brarofen.p4.utils.FileUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 如果数据库在外存上，则open()和close()调用，为了尽快close以方便卸载SD卡，通过加锁实现引用计数。
 * */
@SuppressWarnings("deprecation")
public class ExternalDatabaseHelper extends DatabaseHelper {

  private static final String LOG_TAG = "ExternalDatabaseHelper";

  /**
   * Both close events, for files that were open for writing and for files that were not.
   */
  private static final int EVENT_FLAG = FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE;

  private static final int MODE_INTERNAL = 0;

  private static final int MODE_EXTERNAL_LOWER = 1;

  private static final int MODE_EXTERNAL_NORMAL = 2;

  private FileObserver observer;
  private File dbFile;
  private File fileRoot;
  private boolean lockingEnabled;

  /**
   * MODE_INTERNAL means the file is outside external storage; in that mode there is neither an
   * observer nor closing from unlock().
   */
  private int mode;

  /**
   * Counts the running calls and open query cursors; it is changed only in lock() and unlock().
   */
  private AtomicInteger lockNum = new AtomicInteger(0);

  protected ExternalDatabaseHelper(Context context, File dbFile, int version, boolean lockingEnabled,
      DatabaseErrorHandler errorHandler, DatabaseHelper.TableHelper... builders) {
    // The wrapper context lets the absolute path work as the database name below API 8.
    super(new DatabaseContextWrapper(context), dbFile.getAbsolutePath(), version, errorHandler, builders);
    init(dbFile, lockingEnabled);
  }

  protected ExternalDatabaseHelper(Context context, File dbFile, int version,
      DatabaseHelper.TableHelper... builders) {
    super(new DatabaseContextWrapper(context), dbFile.getAbsolutePath(), version, builders);
    init(dbFile, true);
  }

  public static ExternalDatabaseHelper newExternalDatabaseHelper(Context context, final File dbFile, int dbVersion,
      DatabaseHelper.TableHelper... builders) {
    // On API 11-15 a corrupted database file is deleted
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return new ExternalDatabaseHelper(context, dbFile, dbVersion, true, new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase db) {
          // The whole database file is deleted when SQLite reports corruption.
          dbFile.delete();
        }
      }, builders);
    } else {
      // Other API levels get no error handler; both branches enable locking.
      return new ExternalDatabaseHelper(context, dbFile, dbVersion, builders);
    }
  }

  private void init(File dbFile, boolean lockingEnabled) {
    this.dbFile = dbFile;
    this.lockingEnabled = lockingEnabled;
    mode = checkMode(dbFile);
    // Only this mode gets an observer and a non-null fileRoot, so the existence checks in the data
    // methods apply only here.
    if (mode == MODE_EXTERNAL_NORMAL) {
      fileRoot = Environment.getExternalStorageDirectory();
      observer = new FileObserver(fileRoot.getAbsolutePath(), EVENT_FLAG) {
        @Override
        public void onEvent(int event, String path) {
          Log.v(LOG_TAG, "Event: " + event + ", Path: " + path);
          // A close event on .android_secure in the storage root shuts the database; a later
          // getWritableDatabase or getReadableDatabase opens it again.
          if ((event & EVENT_FLAG) != 0
              && TextUtils.equals(".android_secure", path)) {
            close();
          }
        }
      };
    } else {
      fileRoot = null;
      observer = null;
    }
  }

  private static int checkMode(File path) {
    int mode = MODE_INTERNAL;
    if (path != null) {
      File fileRoot = Environment.getExternalStorageDirectory();
      if (FileUtils.isChildPath(fileRoot.getAbsolutePath(), path.getAbsolutePath())) {
        // Below API 8 there is no observer, so the count in unlock() does the closing instead.
        mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? MODE_EXTERNAL_NORMAL : MODE_EXTERNAL_LOWER;
      }
    }
    return mode;
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    // This runs on every open, because the database can be closed and reopened many times;
    // watching restarts here and stops in close().
    db.setLockingEnabled(lockingEnabled);
    if (observer != null) {
      observer.startWatching();
    }
  }

  /**
   * 方便对外存卸载的情况进行处理
   * */
  private synchronized void lock() {
    lockNum.incrementAndGet();
  }

  /**
   * It shares its monitor with close(), so a close from the count cannot interleave with one from
   * the observer.
   */
  private synchronized void unlock() {
    int num = lockNum.decrementAndGet();
    // Example: two queries with open cursors and one running insert give a count of 3. Only when
    // the last one finishes does the count reach 0 and, in MODE_EXTERNAL_LOWER, close the
    // database.
    if (num <= 0 && MODE_EXTERNAL_LOWER == mode) {
      close();
    }
  }

  public long insert(String table, String nullColumnHack, ContentValues values) {
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        // The file counts as gone only if it does not exist and the root cannot be written; with a
        // writable root, getWritableDatabase goes ahead.
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getWritableDatabase();
      return db.insert(table, nullColumnHack, values);
    } finally {
      // This runs even when the insert throws, so the lock() above is always matched.
      unlock();
    }
  }

  public long replace(String table, String nullColumnHack, ContentValues initialValues) {
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getWritableDatabase();
      return db.replace(table, nullColumnHack, initialValues);
    } finally {
      unlock();
    }
  }

  public int delete(String table, String whereClause, String[] whereArgs) {
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getWritableDatabase();
      return db.delete(table, whereClause, whereArgs);
    } finally {
      unlock();
    }
  }

  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getWritableDatabase();
      return db.update(table, values, whereClause, whereArgs);
    } finally {
      unlock();
    }
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
      String having, String orderBy) {
    return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
      String having, String orderBy, String limit) {
    // Stays false unless a wrapped cursor is returned; in that case the cursor's close() releases
    // the count instead of this method.
    boolean taskSuc = false;
    Cursor res = null;
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getReadableDatabase();
      if (db == null) {
        String err = "getReadableDatabase failed, null db";
        throw new SQLiteException(err);
      }
      Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
      if (cursor != null) {
        res = new ExternalDatabaseCursor(cursor);
        taskSuc = true;
      }
      return res;
    } catch (Throwable e) {
      e.printStackTrace();
      throw new SQLiteDiskIOException("get a exception here, please check the warning log before");
    } finally {
      if (!taskSuc) {
        unlock();
      }
    }
  }

  public Cursor rawQuery(String sql, String[] selectionArgs) {
    boolean taskSuc = false;
    Cursor res = null;
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getReadableDatabase();
      // Unlike in query(), exceptions from here pass to the caller as thrown.
      Cursor cursor = db.rawQuery(sql, selectionArgs);
      if (cursor != null) {
        res = new ExternalDatabaseCursor(cursor);
        taskSuc = true;
      }
      return res;
    } finally {
      if (!taskSuc) {
        unlock();
      }
    }
  }

  public void execSQL(String sql) throws SQLException {
    lock();
    try {
      // Target file is deleted just now.
      if (fileRoot != null) {
        if (!dbFile.exists() && !fileRoot.canWrite()) {
          throw new SQLiteDiskIOException("Target file not exist.");
        }
      }
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL(sql);
    } finally {
      unlock();
    }
  }

  @Override
  public synchronized void close() {
    if (observer != null) {
      observer.stopWatching();
    }
    Log.v(LOG_TAG, "Close DB:" + dbFile);
    super.close();
  }

  private static class DatabaseContextWrapper extends ContextWrapper {

    private DatabaseContextWrapper(Context base) {
      super(base);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
      // Below API 8, a name containing a path separator is opened directly as a file path;
      // otherwise the platform's handling applies.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO && !TextUtils.isEmpty(name)
          && name.indexOf(File.separatorChar) >= 0) {
        return SQLiteDatabase.openOrCreateDatabase(name, factory);
      } else {
        return super.openOrCreateDatabase(name, mode, factory);
      }
    }

    @Override
    public File getDatabasePath(String name) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO && !TextUtils.isEmpty(name)
          && name.indexOf(File.separatorChar) >= 0) {
        // Gives the same full-path result as openOrCreateDatabase on those API levels.
        return new File(name);
      } else {
        return super.getDatabasePath(name);
      }
    }

  }

  private class ExternalDatabaseCursor extends CursorWrapper {

    /**
     * Keeps a second close() from releasing the helper's count twice.
     */
    private boolean closed = false;

    public ExternalDatabaseCursor(Cursor cursor) {
      super(cursor);
    }

    @Override
    public synchronized void close() {
      // The underlying cursor closes before the count is released, so an unlock that closes the
      // database comes after the cursor is done.
      super.close();
      if (!closed) {
        ExternalDatabaseHelper.this.unlock();
        closed = true;
      }
    }

  }

}
