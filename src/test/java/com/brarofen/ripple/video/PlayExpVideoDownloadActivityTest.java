package com.brarofen.ripple.video;

import static com.brarofen.p4.webdownload.P4TestSupport.offMain;
import static com.brarofen.p4.webdownload.P4TestSupport.pageWebView;
import static com.brarofen.p4.webdownload.P4TestSupport.put;
import static com.brarofen.p4.webdownload.P4TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brarofen.R;
import com.brarofen.p4.webdownload.P4TestSupport;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web-video download screen: the source picked in its dialog is the page the download
 * service loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExpVideoDownloadActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;
  private WebDownloadService service;

  @Before
  public void setUp() throws Exception {
    Application app = P4TestSupport.start();
    put(folder.getRoot(), "rules.example/hack/rules", "{\"source\":\"v\",\"version\":\"1.0\",\"rules\":\"[]\"}");
    server = new StandInServer(folder.getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
    service = Robolectric.buildService(WebDownloadService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, WebDownloadService.class), service.onBind(new Intent()));
  }

  @After
  public void tearDown() throws Exception {
    offMain(() -> {
      ReflectionHelpers.callInstanceMethod(service, "release");
      return null;
    });
    server.close();
  }

  @Test
  public void thePickedSourceIsThePageDownloaded() throws Exception {
    PlayExpVideoDownloadActivity activity =
        Robolectric.buildActivity(PlayExpVideoDownloadActivity.class).setup().get();
    activity.findViewById(R.id.select_src).performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    shadowOf(dialog).clickOnItem(3);
    activity.findViewById(R.id.download).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    waitFor(() -> pageWebView(service) != null);
    assertEquals("http://m.iqiyi.com/v_19rrnv19ag.html?v=4.19.0&vc=10300",
        shadowOf(pageWebView(service)).getLastLoadedUrl());
  }
}
