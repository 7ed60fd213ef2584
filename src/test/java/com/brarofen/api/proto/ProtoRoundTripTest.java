/*
 * Builds reply and request messages with their Wire builders, turns each into bytes with
 * toByteArray and parses them back with Wire.parseFrom, the way the app reads them. Each test
 * compares the whole message and then single nested fields, so a failure points at the field that
 * changed. The three tests cover a list page with nested entities, the favourites log push and its
 * reply, and the onboard reply, including an empty one.
 */
package com.brarofen.api.proto;

import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.squareup.wire.Wire;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The replies the app decodes with Wire (list pages, the favourites sync, onboard/get), written with
 * the builders and read back the way the app reads them.
 */
public class ProtoRoundTripTest {

  @Test
  public void entityListWithDetailsAndImages() throws Exception {
    Image cover = new Image.Builder().url("http://img/c.png").width(200).height(100).rgbs(0x10aeb7).build();
    ApkDetail apk = new ApkDetail.Builder().version_code(4).version_name("2.2.5").bytes_(1860135)
        .download_url(new DownloadUrl.Builder().url("http://dl/a.apk").build()).build();
    AppDetail app = new AppDetail.Builder().package_name("a.b.c").apk(Collections.singletonList(apk))
        .app_platform(AppDetail.AppPlatform.MEDIA_PRESS)
        .icons(new AppDetail.Icons.Builder().px78("http://img/78.png").build())
        .app_auth(new AppAuth.Builder().deauth_dialog(new Dialog.Builder().title("t").build()).build())
        .build();
    // The feed sets the integer fields type and template from the enums' getValue(). The entity
    // below sets the enum-typed content_type and template_type instead, and the checks after
    // parsing read both kinds back.
    Entity feed = new Entity.Builder().id(100000L).type(ContentType.FEED.getValue())
        .template(TemplateType.FEED.getValue()).image(Arrays.asList(cover, cover))
        .video(Collections.singletonList(new Video.Builder().url("http://v/1.mp4")
            .cover(Collections.singletonList("http://v/1.jpg")).duration(90).build()))
        .build();
    // The entity nests the app detail, a tag with an action, the feed as a sub-entity and a share
    // summary, so one round trip covers the deepest paths that the checks below walk.
    Entity entity = new Entity.Builder().id(1L).content_type(ContentType.APP)
        .template_type(TemplateType.SINGLE_HIGHLIGHT).title("t").cover(Collections.singletonList(cover))
        .detail(new Detail.Builder().app_detail(app).build())
        .tag(Collections.singletonList(new Tag.Builder().tag_id(0).tag_name("n")
            .action(new Action.Builder().intent("wdj://apps/a.b.c").build()).build()))
        .sub_entity(Collections.singletonList(feed))
        .share_summary(new ShareSummary.Builder().total_count(3L).build())
        .build();
    // The feed appears both as the page's second entity and inside the first entity's sub_entity
    // list.
    HttpResponse page = new HttpResponse.Builder().status(200).entity(Arrays.asList(entity, feed))
        .next_url("http://api/next").has_more(true).build();

    HttpResponse read = new Wire().parseFrom(page.toByteArray(), HttpResponse.class);

    // Whole-message equality comes first; the field checks after it name what differs if it fails.
    assertEquals(page, read);
    Entity first = read.entity.get(0);
    assertEquals(ContentType.APP, first.content_type);
    assertEquals(TemplateType.SINGLE_HIGHLIGHT, first.template_type);
    assertEquals(AppDetail.AppPlatform.MEDIA_PRESS, first.detail.app_detail.app_platform);
    assertEquals("http://dl/a.apk", first.detail.app_detail.apk.get(0).download_url.url);
    assertEquals("http://img/78.png", first.detail.app_detail.icons.px78);
    // Wire fields are boxed, so the expected int is boxed to compare as objects.
    assertEquals(Integer.valueOf(0x10aeb7), first.cover.get(0).rgbs);
    assertEquals(2, first.sub_entity.get(0).image.size());
    assertEquals("http://v/1.jpg", first.sub_entity.get(0).video.get(0).cover.get(0));
    assertEquals(Integer.valueOf(ContentType.FEED.getValue()), read.entity.get(1).type);
  }

  @Test
  public void favourLogPushAndReply() throws Exception {
    FavorLog log = new FavorLog.Builder().favor(true).feed_id(7L).timestamp(1234L).commit_version(2L).build();
    FavorLogRequest request = new FavorLogRequest.Builder().pb_version(1)
        .log(Collections.singletonList(log)).build();
    assertEquals(request, new Wire().parseFrom(request.toByteArray(), FavorLogRequest.class));

    // The reply sets status, head and nothing_commit, and each is checked on its own after
    // parsing.
    FavorLogResponse reply = new FavorLogResponse.Builder().status(200).head(5L).nothing_commit(true).build();
    FavorLogResponse read = new Wire().parseFrom(reply.toByteArray(), FavorLogResponse.class);
    assertEquals(Integer.valueOf(200), read.status);
    assertEquals(Long.valueOf(5L), read.head);
    assertTrue(read.nothing_commit);
  }

  @Test
  public void onboardReply() throws Exception {
    OnboardResponse shown = new OnboardResponse.Builder().onboard_status(true).build();
    assertTrue(new Wire().parseFrom(shown.toByteArray(), OnboardResponse.class).onboard_status);
    // Zero bytes decode to a message whose onboard_status is null, not false: an unset optional
    // field stays null, so readers must treat null as absent.
    assertNull(new Wire().parseFrom(new byte[0], OnboardResponse.class).onboard_status);
  }
}
