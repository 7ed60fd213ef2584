/*
 * Exposes the web download cache database through a content provider. Page, Resource and Strategy
 * URIs, each in a collection form and a numeric id form, are routed to the tables defined by
 * WebDownloadDatabaseHelper. The authority must be set through initProviderAuthority before
 * onCreate, which builds the database helper and a shared UriMatcher keyed on that authority.
 * Query, insert, delete and update pick a table from the matched URI, add an id condition for id
 * URIs and run the SQL. After a change they notify observers on that table's collection content
 * URI.
 */
package com.brarofen.p4.webdownload.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.util.WebDownloadUtil;

public class WebDownloadProvider extends ContentProvider {

  /**
   * Match codes returned by uriMatcher: odd values are table URIs, and even values are the same
   * table with a trailing numeric id.
   */
  private static final int PAGE_MATCH_INDEX = 1;
  private static final int PAGE_ID_MATCH_INDEX = 2;
  private static final int RESOURCE_MATCH_INDEX = 3;
  private static final int RESOURCE_ID_MATCH_INDEX = 4;
  private static final int STRATEGY_MATCH_INDEX = 5;
  private static final int STRATEGY_ID_MATCH_INDEX = 6;

  /**
   * Shared by every provider instance and built on the first onCreate, so its paths keep the
   * authority in effect at that moment.
   */
  private static UriMatcher uriMatcher;

  private static final String CONTENT_TYPE_PAGE = "vnd.pmp.cursor.item/page";
  private static final String CONTENT_TYPE_PAGES = "vnd.pmp.cursor.dir/pages";
  private static final String CONTENT_TYPE_RESOURCE = "vnd.pmp.cursor.item/resource";
  private static final String CONTENT_TYPE_RESOURCES = "vnd.pmp.cursor.dir/resources";
  private static final String CONTENT_TYPE_STRATEGY = "vnd.pmp.cursor.item/strategy";
  private static final String CONTENT_TYPE_STRATEGIES = "vnd.pmp.cursor.dir/strategies";

  private WebDownloadDatabaseHelper databaseHelper;

  /**
   * whether the provider authority has been initialized
   */
  private static boolean initialized = false;

  /**
   * Init the content provider's authority. Call this method before the provider is created.
   */
  public synchronized static void initProviderAuthority(String authority) {
    // This also sets the authority used for the nested classes' CONTENT_URI values, but only if
    // none of those classes has been initialized yet.
    WebDownloadDatabaseHelper.AUTHORITY = authority;
    initialized = true;
  }
  
  @Override
  public boolean onCreate() {
    // The check runs only in debug builds; a release build carries on with whatever authority is
    // set.
    if (GlobalConfig.isDebug() && (!initialized)) {
      throw new IllegalStateException("must call init method in a class initializer");
    }
    databaseHelper = new WebDownloadDatabaseHelper(getContext());
    // Guarded so a second provider instance reuses the matcher instead of registering the same
    // paths again. The # wildcard accepts only digits, so Page/12 matches PAGE_ID_MATCH_INDEX
    // while Page/abc matches nothing.
    if (uriMatcher == null) {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.PageColumns.TABLE_NAME, PAGE_MATCH_INDEX);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.PageColumns.TABLE_NAME + "/#", PAGE_ID_MATCH_INDEX);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME, RESOURCE_MATCH_INDEX);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME + "/#", RESOURCE_ID_MATCH_INDEX);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME, STRATEGY_MATCH_INDEX);
      uriMatcher.addURI(WebDownloadDatabaseHelper.AUTHORITY, WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME + "/#", STRATEGY_ID_MATCH_INDEX);
    }
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case PAGE_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME);
        break;
      case PAGE_ID_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME);
        // For an id URI the second path segment is the numeric id, so Page/12 adds Page._id=12 to
        // the WHERE clause. The query builder ANDs it with the caller's selection.
        qb.appendWhere(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME + "."
            + WebDownloadDatabaseHelper.PageColumns._ID + "=");
        qb.appendWhere(uri.getPathSegments().get(1));
        break;
      case RESOURCE_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME);
        break;
      case RESOURCE_ID_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME);
        qb.appendWhere(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME + "."
            + WebDownloadDatabaseHelper.ResourceColumns._ID + "=");
        qb.appendWhere(uri.getPathSegments().get(1));
        break;
      case STRATEGY_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME);
        break;
      case STRATEGY_ID_MATCH_INDEX:
        qb.setTables(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME);
        qb.appendWhere(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME + "."
            + WebDownloadDatabaseHelper.StrategyColumn._ID + "=");
        qb.appendWhere(uri.getPathSegments().get(1));
        break;
    }

    // A readable handle is enough for queries. The returned cursor stays open for the caller to
    // close.
    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor c = qb.query(
        db,
        projection,
        selection,
        selectionArgs,
        null, // no group
        null, // no filter
        sortOrder,
        null); // no limit

    return c;
  }

  @Override
  public String getType(Uri uri) {
    // Collection URIs report dir types and id URIs report item types; an unmatched URI throws.
    switch (uriMatcher.match(uri)) {
      case PAGE_MATCH_INDEX:
        return CONTENT_TYPE_PAGES;
      case PAGE_ID_MATCH_INDEX:
        return CONTENT_TYPE_PAGE;
      case RESOURCE_MATCH_INDEX:
        return CONTENT_TYPE_RESOURCES;
      case RESOURCE_ID_MATCH_INDEX:
        return CONTENT_TYPE_RESOURCE;
      case STRATEGY_MATCH_INDEX:
        return CONTENT_TYPE_STRATEGIES;
      case STRATEGY_ID_MATCH_INDEX:
        return CONTENT_TYPE_STRATEGY;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri returnedUri = null;
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    // The collection and id URIs of a table both insert into that table, and the id in an id URI
    // is ignored. The new row id is appended to the given URI, so inserting row 5 through Page
    // returns Page/5. A failed insert, where SQLite returns -1, or an unmatched URI yields null
    // without a notification.
    switch (uriMatcher.match(uri)) {
      case PAGE_MATCH_INDEX:
      case PAGE_ID_MATCH_INDEX:
        long rowId = db.insert(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME, null, values);
        if (rowId > 0) {
          notifyPageChange();
          returnedUri = ContentUris.withAppendedId(uri, rowId);
        }
        break;
      case RESOURCE_MATCH_INDEX:
      case RESOURCE_ID_MATCH_INDEX:
        long resourceRowId = db.insert(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME, null, values);
        if (resourceRowId > 0) {
          notifyResourceChange();
          returnedUri = ContentUris.withAppendedId(uri, resourceRowId);
        }
        break;
      case STRATEGY_MATCH_INDEX:
      case STRATEGY_ID_MATCH_INDEX:
        long strategyRowId = db.insert(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME, null, values);
        if (strategyRowId > 0) {
          notifyStrategyChange();
          returnedUri = ContentUris.withAppendedId(uri, strategyRowId);
        }
        break;
    }
    return returnedUri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Starting at 0 means a match that deletes nothing returns 0 and sends no notification.
    int count = 0;
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    String finalWhere;
    switch (uriMatcher.match(uri)) {
      case PAGE_MATCH_INDEX:
        count = db.delete(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME,
            selection,
            selectionArgs);
        if (count > 0) {
          notifyPageChange();
        }
        break;
      case PAGE_ID_MATCH_INDEX:
        // The last path segment holds the id. concatenateSqlWhereClause merges the _id condition,
        // such as _id=7 for Page/7, with the caller's selection.
        finalWhere = WebDownloadUtil.concatenateSqlWhereClause(selection,
            WebDownloadDatabaseHelper.PageColumns._ID + "=" + uri.getLastPathSegment());
        count = db.delete(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME,
            finalWhere,
            selectionArgs);
        if (count > 0) {
          notifyPageChange();
        }
        break;
      case RESOURCE_MATCH_INDEX:
        count = db.delete(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME, selection, selectionArgs);
        if (count > 0) {
          notifyResourceChange();
        }
        break;
      case RESOURCE_ID_MATCH_INDEX:
        finalWhere = WebDownloadUtil.concatenateSqlWhereClause(selection, WebDownloadDatabaseHelper.ResourceColumns._ID + "=" + uri.getLastPathSegment());
        count = db.delete(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME, finalWhere, selectionArgs);
        if (count > 0) {
          notifyResourceChange();
        }
        break;
      case STRATEGY_MATCH_INDEX:
        count = db.delete(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME, selection, selectionArgs);
        if (count > 0) {
          notifyStrategyChange();
        }
        break;
      case STRATEGY_ID_MATCH_INDEX:
        finalWhere = WebDownloadUtil.concatenateSqlWhereClause(selection, WebDownloadDatabaseHelper.StrategyColumn._ID + "=" + uri.getLastPathSegment());
        count = db.delete(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME, finalWhere, selectionArgs);
        if (count > 0) {
          notifyStrategyChange();
        }
        break;
      // Unknown URIs are rejected instead of deleting from no table.
      default:
        throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
    }
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count;
    String final_where;
    String tableName;

    SQLiteDatabase db = databaseHelper.getWritableDatabase();

    // The switch only decides the table and WHERE clause; one update call and one notification
    // step below serve all six cases.
    switch (uriMatcher.match(uri)) {
      case PAGE_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.PageColumns.TABLE_NAME;
        final_where = selection;
        break;
      case PAGE_ID_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.PageColumns.TABLE_NAME;
        final_where = WebDownloadUtil.concatenateSqlWhereClause(selection, WebDownloadDatabaseHelper.PageColumns._ID + "=" + uri.getLastPathSegment());
        break;
      case RESOURCE_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME;
        final_where = selection;
        break;
      case RESOURCE_ID_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME;
        final_where = WebDownloadUtil.concatenateSqlWhereClause(selection, WebDownloadDatabaseHelper.ResourceColumns._ID + "=" + uri.getLastPathSegment());
        break;
      case STRATEGY_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME;
        final_where = selection;
        break;
      case STRATEGY_ID_MATCH_INDEX:
        tableName = WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME;
        final_where = WebDownloadUtil.concatenateSqlWhereClause(selection, WebDownloadDatabaseHelper.StrategyColumn._ID + "=" + uri.getLastPathSegment());
        break;
      default:
        throw new UnsupportedOperationException("Cannot update URL: " + uri);
    }

    count = db.update(tableName, values, final_where, selectionArgs);

    // The notification is chosen by table name and sent only when a row changed, as in insert and
    // delete.
    if (count > 0) {
      if (tableName.equalsIgnoreCase(WebDownloadDatabaseHelper.PageColumns.TABLE_NAME)) {
        notifyPageChange();
      } else if (tableName.equalsIgnoreCase(WebDownloadDatabaseHelper.ResourceColumns.TABLE_NAME)) {
        notifyResourceChange();
      } else if (tableName.equalsIgnoreCase(WebDownloadDatabaseHelper.StrategyColumn.TABLE_NAME)) {
        notifyStrategyChange();
      }
    }

    return count;
  }

  /**
   * Notifies the collection URI even for a single-row change, with no observer to skip and no
   * network sync requested.
   */
  private void notifyPageChange() {
    getContext().getContentResolver().notifyChange(WebDownloadDatabaseHelper.PageColumns.CONTENT_URI, null, false);
  }

  private void notifyResourceChange() {
    getContext().getContentResolver().notifyChange(WebDownloadDatabaseHelper.ResourceColumns.CONTENT_URI, null, false);
  }

  private void notifyStrategyChange() {
    getContext().getContentResolver().notifyChange(WebDownloadDatabaseHelper.StrategyColumn.CONTENT_URI, null, false);
  }

}
