/*
 * Checks that a page row written by WebDownloadProviderHelper can be read back through the app's
 * ContentResolver at a fixed content URI. The insert must report success, and a query on the URL
 * column must return a row carrying that same URL.
 */
package com.brarofen.p4.webdownload.cache;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.brarofen.p4.webdownload.WebDownloadType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web-download module's rows go to the app's provider, through the authority the app's start
 * gives the module.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDownloadAuthorityTest {

  @Test
  public void aPageRowOfTheModuleReachesTheAppsProvider() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(new WebDownloadProviderHelper(app).addDownloadPage("http://pages.example/a.html",
        "pages", "1.0", "a", WebDownloadType.WEB_PAGE));
    // The authority is written out literally here, so the query finds nothing if the helper writes
    // under any other authority.
    Cursor cursor = app.getContentResolver().query(
        Uri.parse("content://com.brarofen.ripple.webdownload/Page"), null,
        WebDownloadDatabaseHelper.PageColumns.COLUMN_URL + "=?",
        new String[] {"http://pages.example/a.html"}, null);
    // moveToFirst returns false on an empty cursor, so the test fails here when no row matched.
    assertTrue(cursor.moveToFirst());
    assertEquals("http://pages.example/a.html",
        cursor.getString(cursor.getColumnIndex(WebDownloadDatabaseHelper.PageColumns.COLUMN_URL)));
    cursor.close();
  }
}
