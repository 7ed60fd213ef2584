/*
 * Keeps a local SQLite store of favorited entities, with each row keyed by entity id and holding
 * the serialized entity. All reads and writes of the main database go through one single-thread
 * executor, and results come back to callbacks on the main thread. Every successful local write
 * increments an in-memory version counter. A full rebuild fills a separate slave database in the
 * background. It then renames that file over the main one, but only if that counter has not moved
 * since the caller captured it, so local edits made meanwhile are not overwritten.
 */
package com.brarofen.ripple.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;

import com.squareup.wire.Wire;
import com.brarofen.api.proto.Entity;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.FileUtil;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.favorite.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoriteStorage {

    private static final String MAIN_DATABASE_NAME = "favorite.db";
    private static final String SLAVE_DATABASE_NAME = "favorite_slave.db";

    /**
     * Both paths are resolved when the class loads, so the application instance must already exist
     * at that point.
     */
    private static String MAIN_DATABASE_PATH = RippleApplication.getInstance().getDatabasePath(MAIN_DATABASE_NAME).getAbsolutePath();

    private static String SLAVE_DATABASE_PATH = RippleApplication.getInstance().getDatabasePath(SLAVE_DATABASE_NAME).getAbsolutePath();
    /**
     * Having one worker thread serializes every main-database task, so reads, writes, the clean
     * step and the slave-to-master copy never overlap each other.
     */
    private static final ExecutorService dbService = Executors.newSingleThreadExecutor();


    /**
     * Two helpers are built here, one per database file. The handler is bound to the main looper,
     * so every callback posted through it runs on the UI thread.
     */
    protected FavoriteStorage(Context context) {
        this.context = context;
        mainDbHelper = new FavoriteDatabaseHelper(context, MAIN_DATABASE_NAME);
        slaveDbHelper = new FavoriteDatabaseHelper(context, SLAVE_DATABASE_NAME);
        handler = new Handler(Looper.getMainLooper());
    }


    public void deleteStorage() {
        // Runs on the database thread so the close, delete and reopen cannot interleave with a
        // queued read or write. The new helper lets later tasks create a fresh empty file.
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                mainDbHelper.close();
                context.deleteDatabase(MAIN_DATABASE_NAME);
                mainDbHelper = new FavoriteDatabaseHelper(context, MAIN_DATABASE_NAME);
            }
        });
    }

    public interface Callback<T> {
        void onResult(T t);
    }

    private final Context context;

    private FavoriteDatabaseHelper mainDbHelper;
    private FavoriteDatabaseHelper slaveDbHelper;

    private Handler handler;

    /**
     * Incremented after each successful insert, update or delete on the main database. Callers
     * capture it before a sync and pass it back as originDbversion to detect local writes made in
     * between.
     */
    private volatile int dbVersion = 0;

    public int getDbVersion() {
        return dbVersion;
    }

    /**
     * Set and cleared from the caller's side and from main-thread callbacks, never from the worker
     * threads. It stops a second rebuild from starting while one is still in flight.
     */
    private volatile boolean buildingSlaveDatabase = false;


    public void asyncFetchAllIds(final Callback<List<Long>> callback) {
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                final List<Long> result = fetchAllIds();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Pages backwards through favorites: only rows with a timestamp strictly below time are
     * returned, newest first. Passing the oldest timestamp of one page fetches the next.
     */
    public void asyncFetchEntityList(final long time, final int limit, final Callback<List<FavoriteItem>> callback) {
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavoriteItem> result = fetchEntityList(time, limit);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    public void asyncFavor(final Entity entity) {
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                insertOrUpdate(entity, true);
            }
        });
    }

    /**
     * The false flag selects the soft path, which keeps the row but clears favorite and marks it
     * modified so a later sync can report the removal.
     */
    public void asyncUnFavor(final Long key) {
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                unFavor(key, false);
            }
        });
    }

    public void asyncBuildSlaveDatabaseFromEntity(final int originDbversion, final List<Entity> entityList, final Callback<Boolean> callback) {

        // A concurrent request is answered with false. The answer is still routed through the
        // database thread and then the main thread, so it arrives after any work already queued.
        if (buildingSlaveDatabase) {
            dbService.execute(new Runnable() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });

                }
            });
        } else {
            buildingSlaveDatabase = true;

            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on the parallel AsyncTask pool rather than dbService, because it writes
                    // only the slave file. Main-database work therefore keeps flowing while the
                    // rebuild is under way.
                    return buildSlaveDatabaseFromEntity(entityList);
                }

                @Override
                protected void onPostExecute(Boolean buildResult) {
                    if (!buildResult) {
                        callback.onResult(false);
                        buildingSlaveDatabase = false;
                        return;
                    }
                    // The swap is queued on the database thread so it runs after, not during, any
                    // pending main-database writes. Those writes bump dbVersion and make
                    // copySlaveToMaster refuse the swap.
                    dbService.execute(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = copySlaveToMaster(originDbversion);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(result);
                                    // The flag is cleared only after the callback has been
                                    // delivered, on the main thread, whether the swap succeeded or
                                    // was refused.
                                    buildingSlaveDatabase = false;
                                }
                            });
                        }
                    });
                }
            };
            AsyncTaskCompat.executeParallel(asyncTask);
        }
    }

    public void asyncCleanMainDatabase(final int originDbversion, final List<FavoriteItem> favoriteItemList, final Callback<Boolean> callback) {

        dbService.execute(new Runnable() {

            @Override

            public void run() {
                final boolean result = cleanMainDatabase(originDbversion, favoriteItemList);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }

        });

    }


    /**
     * Returns the keys of rows whose favorite column is 1, newest first through the ordering in
     * query. If the query fails, the loop throws on a null cursor, that is caught, and an empty
     * list comes back.
     */
    private List<Long> fetchAllIds() {
        Cursor cursor = null;
        List<Long> result = new ArrayList<Long>();
        try {
            String[] columns = new String[] {
                    "key"
            };
            String selection = String.format("%s = ?", "favorite");
            String[] selectionArgs = new String[] {
                    String.valueOf(1)
            };
            cursor = query(columns, selection, selectionArgs);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long feedID = cursor.getLong(cursor.getColumnIndex("key"));
                result.add(feedID);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads full rows and parses the stored message bytes back into Entity objects with Wire.
     */
    private List<FavoriteItem> fetchEntityList(long time, int limit) {
        Cursor cursor = null;
        List<FavoriteItem> result = new ArrayList<FavoriteItem>();
        try {
            String selection = String.format("%s = ? AND %s < ?", "favorite", "timestamp");
            String[] selectionArgs = new String[] {
                    String.valueOf(1),
                    String.valueOf(time)
            };
            cursor = query(null, selection, selectionArgs);
            int total = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.id = cursor.getLong(cursor.getColumnIndex("key"));
                favoriteItem.type = cursor.getInt(cursor.getColumnIndex("type"));
                favoriteItem.version = cursor.getLong(cursor.getColumnIndex("version"));
                favoriteItem.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                favoriteItem.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
                favoriteItem.modified = (cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                favoriteItem.entity = new Wire().parseFrom(cursor.getBlob(cursor.getColumnIndex("message")), Entity.class);
                result.add(favoriteItem);
                total++;
                // The count is checked after the row is added. With limit 2, rows one and two
                // pass, and the loop breaks only once a third row has been added.
                if (total > limit) {
                    break;
                }
                cursor.moveToNext();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs on the database thread and then hands over to the main thread, the same pattern as the
     * other async fetches.
     */
    public void asyncFetchModifiedEntityList(final Callback<List<FavoriteItem>> callback) {
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavoriteItem> result = fetchModifiedEntityList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Returns every row flagged modified, whether favorited or not, so both pending favors and
     * pending unfavors are included. A failed query yields an empty list.
     */
    public List<FavoriteItem> fetchModifiedEntityList() {
        Cursor cursor = null;
        List<FavoriteItem> result = new ArrayList<FavoriteItem>();
        try {
            String selection = String.format("%s = ?", "modified");
            String[] selectionArgs = new String[] {
                    "1"
            };
            cursor = query(null, selection, selectionArgs);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.id = cursor.getLong(cursor.getColumnIndex("key"));
                favoriteItem.type = cursor.getInt(cursor.getColumnIndex("type"));
                favoriteItem.version = cursor.getLong(cursor.getColumnIndex("version"));
                favoriteItem.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                favoriteItem.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
                favoriteItem.modified = (cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                favoriteItem.entity = new Wire().parseFrom(cursor.getBlob(cursor.getColumnIndex("message")), Entity.class);
                result.add(favoriteItem);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Tries an update first and falls back to an insert when no row has that key, so each entity
     * keeps a single row. The timestamp is reset to the current time on every call.
     */
    private boolean insertOrUpdate(Entity entity, boolean isUserAction) {
        final SQLiteDatabase db = mainDbHelper.getWritableDatabase();
        String where = "key=?";
        String[] whereValue = {
                String.valueOf(entity.id)
        };
        ContentValues cv = new ContentValues();
        cv.put("key", entity.id);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("type", entity.type);
        cv.put("favorite", true);
        cv.put("modified", true);
        cv.put("message", entity.toByteArray());
        // ContentValues keeps only the last value put for a key. This string therefore replaces
        // the boolean put above, and isUserAction decides the stored favorite flag.
        cv.put("favorite", isUserAction ? "1" : "0");
        boolean result = false;
        try {
            int updatedRows = db.update("model", cv, where, whereValue);
            // Zero updated rows means the key is new. insert returns the new row id, or -1 on
            // failure, so only a positive id counts as success.
            if (updatedRows <= 0) {
                if (db.insert("model", "key", cv) > 0) {
                    result = true;
                }
            } else {
                result = true;
            }
            // The version moves only when the database really changed, so a failed write does not
            // block a pending slave swap.
            if (result) {
                dbVersion++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With isForceDelete the row is removed outright. Otherwise it is kept, with favorite cleared
     * and modified set. If no row matches the key, neither path changes anything, and the method
     * returns false without touching dbVersion.
     */
    private boolean unFavor(Long key, boolean isForceDelete) {
        try {
            final SQLiteDatabase db = mainDbHelper.getWritableDatabase();
            String where = "key=?";
            String[] whereValue = {
                    String.valueOf(key)
            };
            boolean result;
            if (isForceDelete) {
                result = db.delete("model", where, whereValue) > 0;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("favorite", false);
                cv.put("modified", true);
                result = db.update("model", cv, where, whereValue) > 0;
                cv.put("favorite", "0");

            }
            if (result) {
                dbVersion++;
            }
            return result;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All queries hit the model table ordered by timestamp descending. On an SQLException the
     * cursor stays null and callers must handle that.
     */
    private Cursor query(String[] columns, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mainDbHelper.getReadableDatabase();
        Cursor cursor = null;
        String orderBy = "timestamp DESC";
        try {
            cursor = db.query("model", columns, selection, selectionArgs, null, null, orderBy, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }


    // not for main thread
    private boolean buildSlaveDatabaseFromEntity(List<Entity> entityList) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            // The old slave file is removed first so the rebuild always starts from an empty
            // database, not from rows left by an earlier run.
            FileUtil.deleteFile(SLAVE_DATABASE_PATH);
            db = slaveDbHelper.getWritableDatabase();
            db.beginTransaction();
            for (Entity element : entityList) {
                // Entities without a favorite summary have no update time or version and are
                // skipped. Rows that are written come in as favorited and not modified, meaning
                // they match the server.
                if (element.favorite_summary != null) {
                    ContentValues values = new ContentValues();
                    values.put("key", element.id);
                    values.put("timestamp", element.favorite_summary.update_time);
                    values.put("type", element.type);
                    values.put("version", element.favorite_summary.version);
                    values.put("favorite", true);
                    values.put("modified", false);
                    values.put("message", element.toByteArray());
                    // insert reports failure by returning -1 instead of throwing, so a rejected
                    // row leaves result true. Only an exception turns the result false.
                    db.insert("model", null, values);
                }

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null) {
                // Closing here releases the file before copySlaveToMaster renames it.
                db.close();
            }
        }
        return result;
    }


    /**
     * Acknowledges a completed upload of modified items, one transaction for the whole list. Rows
     * not marked modified in the list are left untouched. Each acknowledged row's version becomes
     * item.version + 1, so version 4 is stored as 5.
     */
    public boolean cleanMainDatabase(int originDbversion, List<FavoriteItem> favoriteItems) {
        boolean isChanged = (originDbversion != dbVersion);
        try {
            final SQLiteDatabase db = mainDbHelper.getWritableDatabase();
            db.beginTransaction();
            for (FavoriteItem item : favoriteItems) {
                Log.e("FAVORITE", "favoriteItem=" + item.toString());
                // When dbVersion moved since the upload started, the row may have been edited
                // again. It therefore stays modified so the newer state is sent on the next sync.
                if (item.modified && isChanged) {
                    // A newer local change keeps its favorite flag.
                    db.execSQL("UPDATE model SET version = ?, modified = 1 WHERE key = ?",
                            new String[] {String.valueOf(item.version + 1), String.valueOf(item.id)});
                } else if (item.modified) {
                    String sql = "UPDATE model SET "
                            + "version = ?  "
                            + ", modified = ?  "
                            + ", favorite = ?  "
                            + "WHERE key = ?";
                    // This branch runs only when isChanged is false, so modified is always written
                    // as 0 here. The favorite value stored is the one that was uploaded.
                    db.execSQL(sql, new String[] {
                            String.valueOf(item.version + 1),
                            isChanged ? "1" : "0",
                            item.favorite ? "1" : "0",
                            String.valueOf(item.id)
                    });
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean copySlaveToMaster(int originDbversion) {
        // Any local write since originDbversion was captured makes the slave snapshot stale, so
        // the swap is refused and the main file is kept.
        if (originDbversion != dbVersion) {
            return false;
        }
        // Each helper's database is opened and closed so that neither holds an open handle during
        // the rename. The next getWritableDatabase then opens the renamed file.
        mainDbHelper.getWritableDatabase().close();
        slaveDbHelper.getWritableDatabase().close();
        return FileUtil.renameFile(SLAVE_DATABASE_PATH, MAIN_DATABASE_PATH);
    }


}
