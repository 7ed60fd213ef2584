/*
 * Defines the on-disk SQLite schema for a web download cache and the row classes that move data in
 * and out of it. The helper opens a database file under the download root directory and builds
 * three tables, Page, Resource and Strategy. Each table is described by a nested class that holds
 * its column names, create statement, content URI and a default projection. Each nested class
 * turns a cursor row into public fields and turns those fields back into ContentValues for inserts
 * and updates. The Page and Resource classes also map URLs to cache files under the same root
 * directory.
 */
package com.brarofen.p4.webdownload.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brarofen.p4.database.ExternalDatabaseHelper;
import com.brarofen.p4.webdownload.WebDownloadType;
import com.brarofen.p4.webdownload.strategy.DynamicStrategy;
import com.brarofen.p4.webdownload.util.WebDownloadConfig;

import java.io.File;
import java.util.List;

import org.littleshoot.proxy.ProxyUtils;

public class WebDownloadDatabaseHelper extends ExternalDatabaseHelper {

  /**
   * Not final, because the provider's initProviderAuthority overwrites it. Each nested class reads
   * it once, when that class is first initialized, to build its CONTENT_URI. The authority must
   * therefore be set before any of them is touched, or their URIs keep this default.
   */
  public static String AUTHORITY = "com.brarofen.webdownload";

  static final String DATABASE_NAME = "webdownload.db";

  /**
   * Resolved once at class initialization from the configured root directory, so a later change to
   * the root directory does not move the database.
   */
  private static final String DATABASE_PATH = WebDownloadConfig.getWebDownloadRootDir() + File.separator + DATABASE_NAME;

  /**
   * Whenever the schema changes, this must be raised and onUpgrade must gain a block that moves
   * older files up to it; initDatabase stamps it on freshly built files.
   */
  private static final int DATABASE_VERSION = 3;

  public WebDownloadDatabaseHelper(Context context) {
    super(context, new File(DATABASE_PATH), DATABASE_VERSION);
  }

  /**
   * Names a cached file by the decimal hash code of its URL. Hash codes can be negative, so names
   * such as "-1234" occur.
   */
  private static String getFileNameFromUrl(String url) {
    return String.valueOf(url.hashCode());
  }

  /**
   * A new database file gets all three tables in their current form.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    initDatabase(db);
  }

  /**
   * Steps are cumulative and keyed on the old version only. A version 1 file runs both blocks and
   * ends with the page type, extra and download time columns, while a version 2 file runs only the
   * second block. Existing rows receive the column defaults, so old pages count as MUSIC type with
   * download time 0.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion <= 1) {
      // page type, extra data column
      db.execSQL("ALTER TABLE " + PageColumns.TABLE_NAME + " ADD COLUMN "
          + PageColumns.COLUMN_PAGE_TYPE + " INTEGER NOT NULL DEFAULT " + WebDownloadType.MUSIC.getTypeIndex());
      db.execSQL("ALTER TABLE " + PageColumns.TABLE_NAME + " ADD COLUMN " + PageColumns.COLUMN_EXTRA + " TEXT");
      // Resource gains its extra column in the same step as Page, matching its create statement.
      db.execSQL("ALTER TABLE " + ResourceColumns.TABLE_NAME + " ADD COLUMN "
          + ResourceColumns.COLUMN_EXTRA + " TEXT");
    }
    if (oldVersion <= 2) {
      db.execSQL("ALTER TABLE " + PageColumns.TABLE_NAME + " ADD COLUMN "
          + PageColumns.COLUMN_DOWNLOAD_UNIX_TIME + " INTEGER NOT NULL DEFAULT 0");
    }
  }

  /**
   * Going to an older version throws away every cached row: all three tables are dropped and
   * rebuilt at the current schema rather than migrated.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    initDatabase(db);
  }

  /**
   * Each table is dropped before its create statement runs, so calling this on a populated
   * database empties it. The version is set explicitly so the file is marked current even when it
   * is reached through onDowngrade.
   */
  private void initDatabase(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + PageColumns.TABLE_NAME);
    db.execSQL(PageColumns.SQL_CREATE_STATEMENT);
    db.execSQL("DROP TABLE IF EXISTS " + ResourceColumns.TABLE_NAME);
    db.execSQL(ResourceColumns.SQL_CREATE_STATEMENT);
    db.execSQL("DROP TABLE IF EXISTS " + StrategyColumn.TABLE_NAME);
    db.execSQL(StrategyColumn.SQL_CREATE_STATEMENT);
    db.setVersion(DATABASE_VERSION);
  }

  /**
   * Row model for the Page table: one entry per downloaded web page, with its URL, the strategy
   * identity and version used, its directory, a downloading flag, a page type and free-form extra
   * text.
   */
  public static class PageColumns implements BaseColumns {
    /**
     * Constants for the self table
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item.page";

    public static final String TABLE_NAME = "Page";

    public static final Uri CONTENT_URI = Uri.parse("content://"
        + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Column types and defaults here must stay in step with onUpgrade, which adds page type, extra
     * and download time to older files with the same defaults.
     */
    private static final String SQL_CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
        _ID + " INTEGER NOT NULL PRIMARY KEY," +
        PageColumns.COLUMN_URL + " TEXT NOT NULL," +
        PageColumns.COLUMN_STRATEGY_IDENTITY + " TEXT NOT NULL, " + // the identity of strategy
        PageColumns.COLUMN_STRATEGY_VERSION + " TEXT NOT NULL, " + // the version of strategy
        PageColumns.COLUMN_DOWNLOADING + " INTEGER NOT NULL DEFAULT " + PageColumns.DOWNLOADING_VALUE + ", " +
        PageColumns.COLUMN_DIR + " TEXT NOT NULL, " +
        PageColumns.COLUMN_PAGE_TYPE + " INTEGER NOT NULL DEFAULT " + WebDownloadType.MUSIC.getTypeIndex() + ", " + // page type
        PageColumns.COLUMN_DOWNLOAD_UNIX_TIME + " INTEGER NOT NULL DEFAULT 0, " +
        PageColumns.COLUMN_EXTRA + " TEXT)"; // extra data

    /**
     * Projection containing every column the cursor constructor reads; queries whose rows are
     * wrapped in PageColumns should use it.
     */
    static final String[] DEFAULT_SELECTIONS = { _ID, PageColumns.COLUMN_URL, PageColumns.COLUMN_DIR, PageColumns.COLUMN_STRATEGY_IDENTITY, PageColumns.COLUMN_STRATEGY_VERSION, PageColumns.COLUMN_DOWNLOADING, PageColumns.COLUMN_PAGE_TYPE, PageColumns.COLUMN_EXTRA, PageColumns.COLUMN_DOWNLOAD_UNIX_TIME };

    public long id;
    public String url;
    public String dir;
    public String strategyIdentity;
    public String strategyVersion;
    public boolean isDownloading;
    public int type;
    public String extra;

    // used for transient usage
    DynamicStrategy dynamicStrategy;
    /**
     * Neither generateContentValues writes these fields, so they do not survive a round trip
     * through the table.
     */
    StrategyColumn strategyColumn;
    List<ResourceColumns> resourceColumnsList;

    public static final String COLUMN_URL = "url";

    private static final String COLUMN_DIR = "dir";

    private static final String COLUMN_STRATEGY_IDENTITY = "strategy_identity";

    private static final String COLUMN_STRATEGY_VERSION = "strategy_version";

    static final String COLUMN_DOWNLOADING = "downloading";

    static final String COLUMN_PAGE_TYPE = "type";

    private static final String COLUMN_EXTRA = "extra";

    public static final String COLUMN_DOWNLOAD_UNIX_TIME = "downloaded_unix_time";

    /**
     * Kept private and exposed only through getDownloadedUnixTime; it is held as an int, matching
     * the int parameter of the first generateContentValues.
     */
    private int downloadedUnixTime;

    /**
     * Stored in the downloading column. The cursor constructor treats only 1 as downloading, so
     * any other stored value reads back as downloaded. A row inserted without this column starts
     * as downloading, the column default.
     */
    static final int DOWNLOADED_VALUE = 0;

    static final int DOWNLOADING_VALUE = 1;

    /**
     * The cursor must be positioned on a row that includes every column read here, for example one
     * queried with DEFAULT_SELECTIONS; getColumnIndex returns -1 for an absent column.
     */
    PageColumns(Cursor cursor) {
      id = cursor.getLong(cursor.getColumnIndex(_ID));
      url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
      dir = cursor.getString(cursor.getColumnIndex(COLUMN_DIR));
      strategyIdentity = cursor.getString(cursor.getColumnIndex(COLUMN_STRATEGY_IDENTITY));
      strategyVersion = cursor.getString(cursor.getColumnIndex(COLUMN_STRATEGY_VERSION));
      isDownloading = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADING)) == DOWNLOADING_VALUE;
      type = cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_TYPE));
      extra = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA));
      downloadedUnixTime = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_UNIX_TIME));
    }

    /**
     * Builds values for a new page row from separate arguments. _ID is omitted so SQLite assigns
     * the row id. The boolean is stored through DOWNLOADING_VALUE or DOWNLOADED_VALUE, and the
     * type is stored as its type index.
     */
    static ContentValues generateContentValues(String url, String identity, String version, String dir, boolean isDownloading, WebDownloadType type, String extra, int downloadedUnixTime) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(COLUMN_URL, url);
      contentValues.put(COLUMN_STRATEGY_VERSION, version);
      contentValues.put(COLUMN_STRATEGY_IDENTITY, identity);
      contentValues.put(COLUMN_DIR, dir);
      contentValues.put(COLUMN_DOWNLOADING, isDownloading ? DOWNLOADING_VALUE : DOWNLOADED_VALUE);
      contentValues.put(COLUMN_PAGE_TYPE, type.getTypeIndex());
      contentValues.put(COLUMN_EXTRA, extra);
      contentValues.put(COLUMN_DOWNLOAD_UNIX_TIME, downloadedUnixTime);
      return contentValues;
    }

    /**
     * Copies a page object back into values. The id is included only when it is positive, so an
     * object with id 0 inserts as a new row while a loaded page keeps its id.
     */
    static ContentValues generateContentValues(PageColumns page) {
      ContentValues contentValues = new ContentValues();
      if (page.id > 0) {
        contentValues.put(_ID, page.id);
      }
      contentValues.put(COLUMN_URL, page.url);
      contentValues.put(COLUMN_STRATEGY_VERSION, page.strategyVersion);
      contentValues.put(COLUMN_STRATEGY_IDENTITY, page.strategyIdentity);
      contentValues.put(COLUMN_DIR, page.dir);
      contentValues.put(COLUMN_DOWNLOADING, page.isDownloading);
      contentValues.put(COLUMN_PAGE_TYPE, page.type);
      contentValues.put(COLUMN_EXTRA, page.extra);
      contentValues.put(COLUMN_DOWNLOAD_UNIX_TIME, page.downloadedUnixTime);
      return contentValues;
    }

    public int getDownloadedUnixTime() {
      return downloadedUnixTime;
    }

    /**
     * True only when the page's cache location exists and is readable. The stored dir column is
     * not consulted, because the location is recomputed from the URL.
     */
    public boolean available() {
      File cacheFile = this.getCacheFile();
      return cacheFile.exists() && cacheFile.canRead();
    }

    public File getCacheFile() {
      return getCacheDir(url);
    }

    /**
     * Example: for a URL whose host part parses to h and whose hash code is 42, the result is
     * root/h/42, where root is the configured download root directory.
     */
    public static File getCacheDir(String url) {
      return new File(WebDownloadConfig.getWebDownloadRootDir() + File.separator + PageColumns.getDirNameFromUrl(url));
    }

    /**
     * The host-and-port part comes from LittleProxy's ProxyUtils, so pages from one host share a
     * first-level folder and are told apart by the URL's hash code.
     */
    public static String getDirNameFromUrl(String url) {
      return ProxyUtils.parseHostAndPort(url) + File.separator + getFileNameFromUrl(url);
    }
  }

  /**
   * Row model for the Resource table: one file fetched for a page, linked through page_id, with
   * its file name, a listener name, a regulation index exposed as strategyIndex, media flags and
   * extra text.
   */
  public static class ResourceColumns implements BaseColumns {
    public static final String CONTENT_TYPE = "vnd.android.cursor.item.resource";

    public static final String TABLE_NAME = "Resource";

    public static final Uri CONTENT_URI = Uri.parse("content://"
        + AUTHORITY + "/" + TABLE_NAME);

    /**
     * When an insert leaves them out, regulation_index defaults to -1 and is_media to 0.
     */
    private static final String SQL_CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID
        + " INTEGER NOT NULL PRIMARY KEY," +
        ResourceColumns.COLUMN_URL + " TEXT NOT NULL," +
        ResourceColumns.COLUMN_PAGE_ID + " INTEGER NOT NULL," +
        ResourceColumns.COLUMN_FILE_NAME + " TEXT NOT NULL," +
        ResourceColumns.COLUMN_FUTURE_LISTENER_NAME + " TEXT NOT NULL," +
        ResourceColumns.COLUMN_REGULATION_INDEX + " INTEGER DEFAULT -1, " +
        ResourceColumns.COLUMN_IS_MEDIA + " INTEGER DEFAULT 0," +
        ResourceColumns.COLUMN_MEDIA_INDEX + " INTEGER DEFAULT 0, " +
        ResourceColumns.COLUMN_EXTRA + " TEXT)";

    /**
     * Projection matching every column the cursor constructor reads.
     */
    static final String[] DEFAULT_SELECTIONS = { _ID, ResourceColumns.COLUMN_URL, ResourceColumns.COLUMN_PAGE_ID, ResourceColumns.COLUMN_FILE_NAME, ResourceColumns.COLUMN_FUTURE_LISTENER_NAME, ResourceColumns.COLUMN_REGULATION_INDEX, ResourceColumns.COLUMN_IS_MEDIA, ResourceColumns.COLUMN_MEDIA_INDEX, ResourceColumns.COLUMN_EXTRA };

    public long id;
    public String url;
    public long pageId;
    public String fileName;
    public String futureListenerName;
    public int strategyIndex;
    public boolean isMedia;
    public int mediaIndex;
    public String extra;

    static final String COLUMN_URL = "url";

    static final String COLUMN_PAGE_ID = "page_id";

    static final String COLUMN_FILE_NAME = "file_name";

    static final String COLUMN_FUTURE_LISTENER_NAME = "future_listener";

    static final String COLUMN_REGULATION_INDEX = "regulation_index";

    static final String COLUMN_IS_MEDIA = "is_media";

    static final String COLUMN_MEDIA_INDEX = "media_index";

    static final String COLUMN_EXTRA = "extra";

    /**
     * Same precondition as PageColumns: the row must carry every column read here. Any positive
     * is_media value counts as media.
     */
    ResourceColumns(Cursor cursor) {
      id = cursor.getLong(cursor.getColumnIndex(_ID));
      pageId = cursor.getLong(cursor.getColumnIndex(COLUMN_PAGE_ID));
      url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
      fileName = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAME));
      futureListenerName = cursor.getString(cursor.getColumnIndex(COLUMN_FUTURE_LISTENER_NAME));
      strategyIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_REGULATION_INDEX));
      isMedia = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_MEDIA)) > 0;
      mediaIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_INDEX));
      extra = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA));
    }

    /**
     * A null isMedia leaves the column out, so an insert falls back to the default 0 and an update
     * keeps the stored flag. A null extra is stored as an empty string rather than SQL NULL.
     */
    static ContentValues generateContentValues(String url, long pageId, String fileName, String futureListenerName, int regulationIndex, Boolean isMedia, int mediaIndex, String extra) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(COLUMN_URL, url);
      contentValues.put(COLUMN_PAGE_ID, pageId);
      contentValues.put(COLUMN_FILE_NAME, fileName);
      contentValues.put(COLUMN_FUTURE_LISTENER_NAME, futureListenerName);
      contentValues.put(COLUMN_REGULATION_INDEX, regulationIndex);
      if (isMedia != null) {
        contentValues.put(COLUMN_IS_MEDIA, isMedia ? 1 : 0);
      }
      contentValues.put(COLUMN_MEDIA_INDEX, mediaIndex);
      contentValues.put(COLUMN_EXTRA, extra != null ? extra : "");
      return contentValues;
    }

    /**
     * As with pages, the id is copied only when positive, so a fresh object inserts as a new row.
     * Unlike the argument form, isMedia is always written.
     */
    public static ContentValues generateContentValues(ResourceColumns resourceColumns) {
      ContentValues contentValues = new ContentValues();
      if (resourceColumns.id > 0) {
        contentValues.put(_ID, resourceColumns.id);
      }
      contentValues.put(COLUMN_URL, resourceColumns.url);
      contentValues.put(COLUMN_PAGE_ID, resourceColumns.pageId);
      contentValues.put(COLUMN_FILE_NAME, resourceColumns.fileName);
      contentValues.put(COLUMN_FUTURE_LISTENER_NAME, resourceColumns.futureListenerName);
      contentValues.put(COLUMN_REGULATION_INDEX, resourceColumns.strategyIndex);
      contentValues.put(COLUMN_IS_MEDIA, resourceColumns.isMedia ? 1 : 0);
      contentValues.put(COLUMN_MEDIA_INDEX, resourceColumns.mediaIndex);
      contentValues.put(COLUMN_EXTRA, resourceColumns.extra != null ? resourceColumns.extra : "");
      return contentValues;
    }

    /**
     * Checks the final file first. For media only, a missing or unreadable file falls back to the
     * same name with .download appended. Example: root/p/42 missing but root/p/42.download present
     * and readable gives true.
     */
    public boolean available(String pageDir) {
      File cacheFile = getCacheFile(pageDir);
      boolean available = cacheFile.exists() && cacheFile.canRead();
      if (isMedia && !available) {
        // media may still be in its temporary download file
        cacheFile = new File(cacheFile.getParent(), cacheFile.getName() + ".download");
        available = cacheFile.exists() && cacheFile.canRead();
      }
      return available;
    }

    public File getCacheFile(String pageDir) {
      return getCacheFile(pageDir, url);
    }

    /**
     * The file is placed in root/pageDir and named by the resource URL's hash code, so a resource
     * URL with hash 7 under page dir d maps to root/d/7.
     */
    public static File getCacheFile(String pageDir, String url) {
      return new File(WebDownloadConfig.getWebDownloadRootDir() + File.separator + pageDir, getFileNameFromUrl(url));
    }
  }

  /**
   * Row model for the Strategy table: a strategy identity, the file holding it and its version.
   */
  public static class StrategyColumn implements BaseColumns {
    public static final String CONTENT_TYPE = "vnd.android.cursor.item.strategy";

    public static final String TABLE_NAME = "Strategy";

    public static final Uri CONTENT_URI = Uri.parse("content://"
        + AUTHORITY + "/" + TABLE_NAME);

    private static final String SQL_CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID
        + " INTEGER NOT NULL PRIMARY KEY," +
        StrategyColumn.COLUMN_IDENTITY + " TEXT NOT NULL," +
        StrategyColumn.COLUMN_FILE_NAME + " TEXT NOT NULL," +
        StrategyColumn.COLUMN_VERSION + " TEXT NOT NULL)";

    public long id;
    public String identity;
    public String fileName;
    public String version;

    static final String[] DEFAULT_SELECTIONS = { _ID, StrategyColumn.COLUMN_IDENTITY, StrategyColumn.COLUMN_FILE_NAME, StrategyColumn.COLUMN_VERSION };

    static final String COLUMN_IDENTITY = "identity";

    static final String COLUMN_FILE_NAME = "file_name";

    static final String COLUMN_VERSION = "version";

    public StrategyColumn(long id, String identity, String fileName, String version) {
      this.id = id;
      this.identity = identity;
      this.fileName = fileName;
      this.version = version;
    }

    public StrategyColumn(Cursor cursor) {
      id = cursor.getLong(cursor.getColumnIndex(_ID));
      identity = cursor.getString(cursor.getColumnIndex(COLUMN_IDENTITY));
      fileName = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAME));
      version = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION));
    }

    /**
     * Omits _ID so SQLite assigns the row id on insert.
     */
    static ContentValues generateContentValues(String identity, String fileName, String version) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(COLUMN_IDENTITY, identity);
      contentValues.put(COLUMN_FILE_NAME, fileName);
      contentValues.put(COLUMN_VERSION, version);
      return contentValues;
    }

    /**
     * Unlike the page and resource forms, this always writes _ID, so the object's id is used as
     * given, including 0.
     */
    public static ContentValues generateContentValues(StrategyColumn strategyColumn) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(_ID, strategyColumn.id);
      contentValues.put(COLUMN_IDENTITY, strategyColumn.identity);
      contentValues.put(COLUMN_FILE_NAME, strategyColumn.fileName);
      contentValues.put(COLUMN_VERSION, strategyColumn.version);
      return contentValues;
    }
  }
}
