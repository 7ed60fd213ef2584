package com.brarofen.ripple.activity;

import android.os.Looper;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.OnboardResponse;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.fragment.HomeFragment;
import com.brarofen.ripple.view.Snackbar;
import com.brarofen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home, opened by a signed-in user whose onboarding is not marked done: it asks the
 * server (onboard/get.proto) under a loading view, then shows the home the server's answer leads
 * to; a refused question leaves the loading view and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private StandInServer server;
  private File data;

  @Before
  public void setUp() throws Exception {
    data = folder.newFolder("data");
    server = new StandInServer(data, 0);
    StandInServer.pointJvmAt(server.getAddress());
    AccountConfig.setWDJAuth("auth-1");
    RippleApplication.getInstance().getCommonPref().setOfflineOnboardShown();
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  @Test
  public void anOnboardedAccountGoesOnToTheHome() throws Exception {
    File answer = new File(data, "api.app.example/api/v1/onboard/get.proto");
    answer.getParentFile().mkdirs();
    Files.write(answer.toPath(),
        new OnboardResponse.Builder().onboard_status(true).build().toByteArray());
    OldHomeActivity home = Robolectric.buildActivity(OldHomeActivity.class).setup().get();
    long deadline = System.currentTimeMillis() + 20000;
    while (!(home.getSupportFragmentManager().findFragmentById(android.R.id.content)
        instanceof HomeFragment)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no home");
      }
      Thread.sleep(10);
    }
    assertTrue(RippleApplication.getInstance().getUserPref().ifOnboardShown());
    assertTrue(home.findViewById(R.id.loading) == null);
  }

  @Test
  public void aRefusedQuestionOffersARetry() throws Exception {
    OldHomeActivity home = Robolectric.buildActivity(OldHomeActivity.class).setup().get();
    View content = home.findViewById(android.R.id.content);
    long deadline = System.currentTimeMillis() + 20000;
    while (Snackbar.findSnackbar(content) == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no retry offered");
      }
      Thread.sleep(10);
    }
    assertNotNull(home.findViewById(R.id.loading));
  }
}
