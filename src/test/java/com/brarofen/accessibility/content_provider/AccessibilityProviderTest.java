package com.brarofen.accessibility.content_provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.installer.install.autoinstall.AccessibilityDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityProviderTest {

  private static final String AUTO_INSTALL = "content://com.brarofen.accessibility/autoinstall/";

  private ContentResolver resolver;

  @Before
  public void setUp() {
    GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  private int flag(String method, String column) {
    Cursor cursor = resolver.query(Uri.parse(AUTO_INSTALL + method), null, null, null, null);
    try {
      cursor.moveToFirst();
      return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    } finally {
      cursor.close();
    }
  }

  private int update(String methodAndQuery) {
    return resolver.update(Uri.parse(AUTO_INSTALL + methodAndQuery), null, null, null);
  }

  @Test
  public void setEnableThenGetState() {
    assertEquals(1, flag("getState", "STATE"));
    assertEquals(1, update("setEnable?IS_ENABLE=false"));
    assertEquals(0, flag("getState", "STATE"));
    assertEquals(1, update("setEnable?IS_ENABLE=true"));
    assertEquals(1, flag("getState", "STATE"));
  }

  @Test
  public void updatedLabelsReachTheInstallHandler() {
    assertEquals(2, update("updateLabel?LABEL=Installieren,Install"));

    AccessibilityDispatcher service = Robolectric.setupService(AccessibilityDispatcher.class);
    AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
    AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
    button.setText("Installieren");
    button.setClickable(true);
    button.setEnabled(true);
    shadowOf(root).addChild(button);
    shadowOf(service).setRootInActiveWindow(root);
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName("com.android.packageinstaller");
    service.onAccessibilityEvent(event);

    assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
        shadowOf(button).getPerformedActions());
  }
}
