/*
 * Keeps per-entity UserData counts in a memory LRU backed by a Volley disk cache, and refreshes
 * stale or unknown entries from the server in batches. Reads check memory first. A miss queues a
 * disk read on the shared dbService executor and returns null; the disk result comes back through
 * handler and either fills memory or marks the id dirty. Expired or missing ids collect in
 * dirtyList, and a sync request fetches them in batches. Each response replaces the cached
 * entries, is written to disk and is announced on the event bus as USER_DATA_CHANGED.
 */
package com.brarofen.ripple.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.squareup.wire.Wire;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserDataCache {
    /**
     * MEM_CACHE_SIZE counts entries, since this LruCache is created without a sizeOf override. A
     * dirty list larger than MAX_DIRTY_COUNT is dropped whole, and a sync batch holds at most
     * SYNC_COUNT ids.
     */
    private static final int MEM_CACHE_SIZE = 200;
    private static final int MAX_DIRTY_COUNT = 200;
    private static final int SYNC_COUNT = 20;
    private static final String TAG = "UserData";

    private final LruCache<Long, UserData> memCache = new LruCache<>(MEM_CACHE_SIZE);
    private final DiskCache diskCache = new DiskCache();
    /**
     * Ids waiting to be fetched from the server, without duplicates, in the order they became
     * dirty.
     */
    private final List<Long> dirtyList = new ArrayList<>();
    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread that creates this
     * cache; disk read results come back through it.
     */
    private final Handler handler = new Handler();
    /**
     * Ids whose disk read is already queued, so repeated get calls for one id queue only one read.
     */
    private final Set<Long> diskRunningIds = new HashSet<>();
    /**
     * True while a sync request is in flight.
     */
    private boolean syncing;

    /**
     * Static single-thread executor shared by all instances, so disk tasks run one at a time in
     * submission order.
     */
    private static final ExecutorService dbService = Executors.newSingleThreadExecutor();

    /**
     * Table and column names for the SQLite schema used by DatabaseHelper and DataStore.
     */
    private final class Table {
        public static final String TABLE_NAME = "user_data";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

    /**
     * Creates one table keyed by entity id that holds the serialized entity and its fetch time; it
     * is version 1 and has no upgrade steps.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "local_user_data.db";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder createSql = new StringBuilder();
            createSql.append("CREATE TABLE IF NOT EXISTS ").append(Table.TABLE_NAME).append(" (");
            createSql.append(Table.COLUMN_ID).append(" BIGINT PRIMARY KEY DEFAULT 0, ");
            createSql.append(Table.COLUMN_TIMESTAMP).append(" BIGINT NOT NULL DEFAULT 0, ");
            createSql.append(Table.COLUMN_DATA).append(" BLOB").append(")");
            db.execSQL(createSql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public UserDataCache() {
        // Queued first, so initialize runs before any later disk task on dbService.
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.initialize();
            }
        });
    }

    /**
     * Both count getters fall back to the model's own value when no UserData is in memory yet; in
     * that case get may also start a disk read.
     */
    public long getShareCount(Model model) {
        UserData userData = get(model.getId());
        return userData == null ? model.getShareCount() : userData.getShareCount();
    }

    public long getFavorCount(Model model) {
        UserData userData = get(model.getId());
        return userData == null ? model.getFavoriteCount() : userData.getFavorCount();
    }

    public long getFollowCount(Model model) {
        long count = 0L;
        // Starts from the entity's follow_count, or 0 when it is absent, and adds the local diff,
        // which is at most one either way.
        if (model.getEntity().follow_count != null) {
            count = model.getEntity().follow_count;
        }
        UserData userData = get(model.getId());
        return userData == null ? count : count + userData.getFollowDiff();
    }

    public UserData get(final long id) {
        // On a memory hit the entry is returned at once; if it has expired it is also queued for a
        // sync.
        UserData userData = memCache.get(id);
        if (userData != null) {
            checkExpired(userData);
            return userData;
        }

        // A read for this id is already pending, so no second one is queued.
        if (diskRunningIds.contains(id)) {
            return null;
        }
        diskRunningIds.add(id);

        dbService.execute(new Runnable() {
            @Override
            public void run() {
                // get it from disk cache.
                final UserData userData = diskCache.get(id);
                // The result is posted to handler so that memory, the dirty list and
                // diskRunningIds change on that thread rather than on the executor thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the pending mark first lets a later get try the disk again.
                        diskRunningIds.remove(id);
                        if (userData == null) {
                            // should sync.
                            markDirty(id);
                        } else {
                            // Listeners are told that the entry is now available in memory.
                            memCache.put(id, userData);
                            ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
                                    .post(new EventBusManager.Event(EventBusManager.Type.USER_DATA_CHANGED, userData));
                            // check expired.
                            checkExpired(userData);
                        }
                    }
                });
            }
        });
        // Callers get null until the disk read finishes and a USER_DATA_CHANGED event carries the
        // entry.
        return null;
    }

    public void set(UserData userData) {
        // Updates memory only; unlike the list version of set, it queues no disk write.
        memCache.put(userData.id, userData);
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
                .post(new EventBusManager.Event(EventBusManager.Type.USER_DATA_CHANGED, userData));
        checkExpired(userData);
    }

    public void remove(final long id) {
        // Memory is updated at once, while the disk removal waits behind any earlier disk tasks.
        memCache.remove(id);
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.remove(id);
            }
        });
    }

    public void clear() {
        memCache.evictAll();
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.clear();
            }
        });
    }

    public void triggerSync(long id) {
        // A null result (not in memory, or disk read still pending) or an expired entry forces a
        // single-id sync now, outside the batching; it is skipped if a sync is already running.
        UserData data = get(id);
        if (data == null || data.expired()) {
            sync(id);
        }
    }

    /**
     * Stores freshly synced entries in memory, queues their disk writes and posts one event: the
     * entry itself when there is exactly one, or null when there are several. Replacing an entry
     * drops any local diffs the old UserData held.
     */
    private void set(final List<UserData> userDatas) {
        if (CollectionUtils.isEmpty(userDatas)) {
            return;
        }
        for (UserData userData : userDatas) {
            memCache.put(userData.id, userData);
        }
        dbService.execute(new Runnable() {
            @Override
            public void run() {
                for (UserData userData : userDatas) {
                    diskCache.set(userData);
                }
            }
        });
        ((EventBus) CommonDataContext.getInstance().getServiceManager("event_bus"))
                .post(new EventBusManager.Event(EventBusManager.Type.USER_DATA_CHANGED,
                        userDatas.size() > 1 ? null : userDatas.get(0)));
    }

    private void checkExpired(UserData userData) {
        Log.d(TAG, "id %d expired? %b shareCount=%d, favorCount=%d", userData.id, userData.expired(), userData.getShareCount(), userData.getFavorCount());
        if (userData.expired()) {
            markDirty(userData.id);
        }
    }

    private void markDirty(long id) {
        // Duplicates are ignored, so each id is queued once.
        if (!dirtyList.contains(id)) {
            dirtyList.add(id);
        }
        // A sync starts only once more than SYNC_COUNT ids are waiting, and it takes the oldest
        // ones; e.g. adding the 21st id sends ids 1..20 and leaves the 21st queued. Ids stay in
        // dirtyList until the response arrives.
        if (!syncing && dirtyList.size() > SYNC_COUNT) {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < SYNC_COUNT && i < dirtyList.size(); i++) {
                ids.add(dirtyList.get(i));
            }
            sync(ids);
        }
        // Past MAX_DIRTY_COUNT the whole backlog is dropped; those ids are marked again when a
        // later get misses them or finds them expired.
        if (dirtyList.size() > MAX_DIRTY_COUNT) { // give up all.
            dirtyList.clear();
        }
    }

    /**
     * Single-id path used by triggerSync.
     */
    private void sync(long id) {
        if (syncing) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        sync(ids);
    }

    /**
     * At most one request runs at a time, and extra calls are dropped rather than queued. syncing
     * is reset when the request ends, in error or not.
     */
    private void sync(final List<Long> ids) {
        Log.d(TAG, "start sync %d, %b", ids.size(), syncing);
        if (syncing || ids.isEmpty()) {
            return;
        }
        syncing = true;
        Map<String, String> params = new HashMap<>();
        // Asks for counts for the comma-joined ids; e.g. ids [12, 34] give docid "12,34".
        params.put("count", Boolean.TRUE.toString());
        params.put("docid", TextUtils.join(",", ids));
        new RippleDataFetcher<>("http://api.example/api/v2/feed.proto", params, HttpResponse.class)
                .setEnableCache(false)
                .fetch(new DataLoadListener<HttpResponse>() {
                    @Override
                    public void onLoadingStart(Op op) {

                    }

                    @Override
                    public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
                        // Only the first response object is read, and its entities become the new
                        // cache entries.
                        HttpResponse response = opData.newData.get(0);
                        if (response != null) {
                            Log.d(TAG, "sync success %d", response.entity.size());
                            // Only the ids sent in this request leave the dirty list; ids marked
                            // while the request ran stay queued.
                            Iterator<Long> it = dirtyList.iterator();
                            while (it.hasNext()) {
                                Long value = it.next();
                                if (ids.contains(value)) {
                                    it.remove();
                                }
                            }
                            List<UserData> userDatas = new ArrayList<>();
                            for (Entity entity : response.entity) {
                                // Each entry is stamped with the time it was received, which
                                // starts its five-minute TTL.
                                userDatas.add(new UserData(entity, System.currentTimeMillis()));
                            }
                            set(userDatas);
                        }
                        // Reset even when the response is null, so the next markDirty or
                        // triggerSync can start a new request.
                        syncing = false;
                    }

                    @Override
                    public void onLoadingError(Op op, Exception exception) {
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                        Log.d(TAG, "sync error");
                        // On error the ids stay in dirtyList for a later batch.
                        syncing = false;
                    }
                });
    }

    @Deprecated
    private class DataStore {
        private DatabaseHelper dbHelper;

        public DataStore(Context context) {
            dbHelper = new DatabaseHelper(context);
        }

        private boolean set(UserData userData) {
            boolean success = true;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(Table.COLUMN_ID, userData.id);
                values.put(Table.COLUMN_DATA, userData.entity.toByteArray());
                values.put(Table.COLUMN_TIMESTAMP, userData.timestamp);
                // replace inserts the row, or overwrites the row that has the same primary key.
                db.replace(Table.TABLE_NAME, null, values);
            } catch (SQLException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        private UserData get(long id) {
            Cursor cursor = null;
            try {
                StringBuilder select = new StringBuilder();
                select.append(Table.COLUMN_ID).append("=?");
                String[] args = new String[] {String.valueOf(id)};
                cursor = query(Table.TABLE_NAME, null, select.toString(), args);
                // An empty result leaves the cursor after the last row, which is read as no entry.
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                }
                byte[] entityValue = cursor.getBlob(cursor.getColumnIndex(Table.COLUMN_DATA));
                long timestamp = cursor.getLong(cursor.getColumnIndex(Table.COLUMN_TIMESTAMP));
                // The stored blob is parsed back into an Entity with Wire, together with its saved
                // fetch time.
                return new UserData(new Wire().parseFrom(entityValue, Entity.class), timestamp);
            } catch (Throwable e) {
                Log.e(TAG, "get all items error.", e);
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }

        private boolean remove(long id) {
            boolean success = true;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                StringBuilder select = new StringBuilder();
                select.append(Table.COLUMN_ID).append("=?");
                String[] args = new String[] {String.valueOf(id)};
                db.delete(Table.TABLE_NAME, select.toString(), args);
            } catch (SQLiteException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        private boolean remove(long[] ids) {
            boolean success = true;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                String[] args = new String[ids.length];
                String[] place = new String[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    args[i] = String.valueOf(ids[i]);
                    place[i] = "?";
                }
                // Builds one placeholder per id, e.g. three ids give id IN (?,?,?), so the values
                // are bound as arguments rather than written into the SQL.
                String where = Table.COLUMN_ID + " IN (" + TextUtils.join(",", place) + ")";
                db.delete(Table.TABLE_NAME, where, args);

            } catch (SQLException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }


        private Cursor query(String tableName, String[] columns,
                             String selection, String[] selectionArgs) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return cursor;
        }
    }

    private class DiskCache extends DiskBasedCache {

        private static final String DISK_CACHE_DIR = "user_data";
        private static final int DISK_CACHE_SIZE = 5 * 1024 * 1024;

        public DiskCache() {
            super(new File(CommonDataContext.getInstance().getRippleCacheDir(), DISK_CACHE_DIR), DISK_CACHE_SIZE);
        }

        public UserData get(long id) {
            Cache.Entry entry = super.get(id2Str(id));
            if (entry == null) {
                return null;
            }
            try {
                // A parse failure is logged and treated as a miss.
                Entity entity = new Wire().parseFrom(entry.data, Entity.class);
                return new UserData(entity, entry.serverDate);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        public void set(UserData userData) {
            Cache.Entry entry = new Cache.Entry();
            entry.data = userData.entity.toByteArray();
            // The fetch time is kept in serverDate, so a reloaded entry keeps its original age;
            // ttl records when it goes stale.
            entry.serverDate = userData.timestamp;
            entry.ttl = userData.timestamp + UserData.TTL;
            super.put(id2Str(userData.id), entry);
        }

        public void remove(long id) {
            super.remove(id2Str(id));
        }

        private String id2Str(long id) {
            return String.valueOf(id);
        }
    }
}
