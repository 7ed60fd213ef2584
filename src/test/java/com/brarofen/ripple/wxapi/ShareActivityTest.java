/*
 * Checks two share paths against the server rule and a shadow package manager. In the first, setup
 * serves one SHARE entity with a WECHAT_MOMENT share detail and installs com.tencent.mm.
 * ShareActivity, opened with share type RIPPLE, then loads that content, enables its moments
 * button, sends an intent to that package when the button is clicked, and finishes. In the second,
 * WXEntryActivity gets a feed model through ObjectHolder's bundle extras, and its more button
 * starts an activity whose text joins the summary and the link.
 */
package com.brarofen.ripple.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.ShareDetail;
import com.brarofen.api.proto.SharePlatformEnum.SharePlatform;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing Ripple (the rating screen's offer) to WeChat Moments sends the server's text and link
 * to the WeChat client with the app icon as its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

  @Rule public StandInRule server = new StandInRule();

  @Before
  public void setUp() throws Exception {
    ShareDetail moments = new ShareDetail.Builder().share_platform(SharePlatform.WECHAT_MOMENT)
        .title("Ripple").description("Read with me").link("http://reader.example/reading/").build();
    Entity share = new Entity.Builder().id(1L).content_type(ContentType.SHARE)
        .detail(new Detail.Builder().share_detail(moments).build()).build();
    // The served bytes are the protobuf encoding of an HttpResponse holding only the share entity
    // built above.
    server.write("api.example/api/v1/share/getcontent.proto", new HttpResponse.Builder()
        .entity(Collections.singletonList(share)).build().toByteArray());
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    wechat.versionCode = 0x21020002;
    // Installed in the shadow package manager so that the share target's package is present for
    // the test; the version code is set but never asserted.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
  }

  @Test
  public void rippleGoesToMomentsWithTheAppIconAsThumbnail() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
        .putExtra(ShareActivity.EXTRA_SHARE_TYPE, "RIPPLE");
    ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    long deadline = System.currentTimeMillis() + 20000;
    // The share content arrives off the main thread, so the loop alternates running posted
    // main-thread work with 10 ms sleeps until the moments button becomes enabled, and fails after
    // 20 seconds of wall-clock time.
    while (!sheet.findViewById(R.id.wechat_moment).isEnabled()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no share content");
      }
      Thread.sleep(10);
    }
    // Moves the main looper's clock on by one second, which runs any work posted with a delay,
    // before the button is clicked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    sheet.findViewById(R.id.wechat_moment).performClick();

    Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.tencent.mm", sent.getPackage());
    assertEquals("Ripple", sent.getStringExtra("_wxobject_title"));
    // The scene extra must be exactly 1; the default is 0, so an absent extra fails.
    assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", 0));
    assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
    assertTrue(sheet.isFinishing());
  }

  @Test
  public void theChooserTextSeparatesTheSummaryFromTheLink() {
    Model feed = new Model(new Entity.Builder().id(42L).content_type(ContentType.FEED)
        .title("Hello").summary("Read with me").build());
    Bundle extras = new Bundle();
    RippleApplication.getInstance().getObjectHolder().putIntoBundle(feed, extras);
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras))
        .setup().get();
    entry.findViewById(R.id.more).performClick();

    String text = shadowOf(entry).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    // The text is also passed as the failure message, so a mismatch shows what was sent; contains
    // is used because the link's query continues past docid=42&, which this check leaves open.
    assertTrue(text,
        text.contains(" - Read with me http://content.example/explore/content.html?docid=42&"));
  }
}
