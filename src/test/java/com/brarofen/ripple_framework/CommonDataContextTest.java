/*
 * Starts the framework through TestRippleApp and checks the registry it builds. Each name maps to
 * a manager of the expected type or to the shared instance itself, an unregistered name gives
 * null, and replaceServiceManager swaps an entry. A second test shows that addServiceManager
 * called off the main thread throws and registers nothing. It also shows that, with debug on,
 * checkNonField throws until a navigation entry exists.
 */
package com.brarofen.ripple_framework;

import com.brarofen.appmanager.AppManager;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.download.DownloadManager;
import com.brarofen.ripple_framework.installer.AppTaskManager;
import com.brarofen.ripple_framework.installer.install.InstallManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.navigation.ObjectHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The service registry as the app starts it: it hands out each manager under its name, takes
 * managers on the main thread only, and in debug builds refuses to go on without the managers it
 * must have.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDataContextTest {

  private TestRippleApp rippleApp;

  @Before
  public void setUp() throws Exception {
    rippleApp = TestRippleApp.start();
  }

  @After
  public void tearDown() throws Exception {
    // Debug is global static state, so it is switched off here; otherwise it would carry into
    // later tests in the same run.
    GlobalConfig.setDebug(false);
    rippleApp.stop();
  }

  @Test
  public void handsOutTheManagersItWasGiven() {
    CommonDataContext context = CommonDataContext.getInstance();
    assertTrue(context.getServiceManager("download") instanceof DownloadManager);
    assertTrue(context.getServiceManager("install") instanceof InstallManager);
    assertTrue(context.getServiceManager("app_task") instanceof AppTaskManager);
    assertTrue(context.getServiceManager("app_md5") instanceof AppMd5Manager);
    assertSame(AppManager.getInstance(), context.getServiceManager("app"));
    assertSame(EventBus.getDefault(), context.getServiceManager("event_bus"));
    assertTrue(context.getServiceManager("log") instanceof Logger);
    assertTrue(context.getServiceManager("holder") instanceof ObjectHolder);
    // start never registers favorite, so this lookup returns null rather than throwing.
    assertNull(context.getServiceManager("favorite"));
    assertEquals(rippleApp.app.getCacheDir().getPath(), context.getRippleCacheDir());

    ObjectHolder other = new ObjectHolder();
    context.replaceServiceManager("holder", other);
    assertSame(other, context.getServiceManager("holder"));
  }

  @Test
  public void takesManagersOnTheMainThreadOnlyAndChecksTheNeededOnesInDebug() throws Exception {
    // An exception thrown on the worker thread would not reach JUnit, so it is caught and passed
    // back through this reference; join makes the write visible before it is read.
    final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
    Thread worker = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          CommonDataContext.getInstance().addServiceManager("favorite", new Object());
        } catch (Throwable t) {
          thrown.set(t);
        }
      }
    });
    worker.start();
    worker.join();
    assertTrue(thrown.get() instanceof IllegalThreadStateException);
    assertNull(CommonDataContext.getInstance().getServiceManager("favorite"));

    GlobalConfig.setDebug(true);
    try {
      CommonDataContext.getInstance().checkNonField();
      fail("no navigation manager, and no complaint");
    } catch (RuntimeException e) {
      // The message is compared exactly, trailing space included.
      assertEquals("you must init NAVIGATION ", e.getMessage());
    }
    // A plain Object under navigation satisfies the check, so the check looks only for the entry,
    // not its type.
    CommonDataContext.getInstance().addServiceManager("navigation", new Object());
    CommonDataContext.getInstance().checkNonField();
  }
}
