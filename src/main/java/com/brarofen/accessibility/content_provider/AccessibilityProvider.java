package com.brarofen.accessibility.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * The accessibility module's calls by URI, content://AUTHORITY/MODULE/METHOD?PARAMETERS: query
 * answers the methods that return a one-row cursor, update those that return a count.
 */
public class AccessibilityProvider extends ContentProvider {

  public static final String AUTHORITY = "com.brarofen.accessibility";
  public static final String PATH_AUTO_INSTALL = "autoinstall";
  public static final String PATH_HIBERNATION = "hibernation";

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String method = uri.getLastPathSegment();
    if (isModule(uri, PATH_AUTO_INSTALL)) {
      if (AutoInstall.Methods.GET_STATE.getMethodName().equals(method)) {
        return AutoInstall.getState(uri);
      } else if (AutoInstall.Methods.CHECK_BLOCK.getMethodName().equals(method)) {
        return AutoInstall.checkBlock(uri);
      } else if (AutoInstall.Methods.FORCE_TURN_OFF.getMethodName().equals(method)) {
        return AutoInstall.forceTurnOff(uri);
      }
    } else if (isModule(uri, PATH_HIBERNATION)) {
      if (Hibernation.Methods.CHECK_BLOCK.getMethodName().equals(method)) {
        return Hibernation.checkBlock(uri);
      }
    }
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    String method = uri.getLastPathSegment();
    if (isModule(uri, PATH_AUTO_INSTALL)) {
      if (AutoInstall.Methods.SET_ENABLE.getMethodName().equals(method)) {
        return AutoInstall.setEnable(uri);
      } else if (AutoInstall.Methods.UPDATE_LABEL.getMethodName().equals(method)) {
        return AutoInstall.updateLabel(uri);
      }
    } else if (isModule(uri, PATH_HIBERNATION)) {
      if (Hibernation.Methods.START_ON_BOARD.getMethodName().equals(method)) {
        return Hibernation.startOnBoard(uri);
      }
    }
    return 0;
  }

  private static boolean isModule(Uri uri, String module) {
    List<String> segments = uri.getPathSegments();
    return segments.size() == 2 && module.equals(segments.get(0));
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
}
