/*
 * Builds fixed-content trees of Entity objects, with their Images, Videos, Actions, Tags and app
 * Details, for feed, box, category, section, topic, start-page and onboarding lists. Each public
 * mock method returns a new list of top-level entities. To fill it, the mock methods call
 * mid-level factories (feed, feeds, section, highlightSection, app and the createCategory
 * helpers). Those factories in turn call the low-level images, covers, videos, tags, appDetail and
 * provider helpers. The only varying input is covers(int), which draws cover sizes from
 * Math.random, so cover dimensions differ between calls; everything else comes out identical each
 * time.
 */
package com.brarofen.ripple_framework.model;

import android.graphics.Color;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.Tag;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.api.proto.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MockUtils {
  private static Random random = new Random();

  /**
   * Private so the class is used only through its static factories.
   */
  private MockUtils() {

  }

  /**
   * Returns six feeds whose child counts are 8, 8, 8, 8, 4 and 1. Only the outer template differs
   * between them, because feed always builds its children with TemplateType.FEED.
   */
  public static List<Entity> mock() {
    List<Entity> entities = new ArrayList<Entity>();
    entities.add(feed(TemplateType.FEED_HF_PLAIN, 8));
    entities.add(feed(TemplateType.FEED_MF_PLAIN, 8));
    entities.add(feed(TemplateType.FEED_LF_PLAIN, 8));
    entities.add(feed(TemplateType.FEED_HF_PIC, 8));
    entities.add(feed(TemplateType.FEED_MF_PIC, 4));
    entities.add(feed(TemplateType.FEED_LF_PIC, 1));
    return entities;
  }

  /**
   * Returns nine groups, one per child template. Each group is a FEED_PROVIDER parent with eight
   * children from feeds, so the result holds 72 child entities.
   */
  public static List<Entity> mockBox() {
    List<Entity> boxList = new ArrayList<Entity>();
    boxList.add(createBoxGroup(TemplateType.TEXT_GRANDE));
    boxList.add(createBoxGroup(TemplateType.TEXT_VENTI));

    boxList.add(createBoxGroup(TemplateType.SINGLE_PIC_GRANDE));
    boxList.add(createBoxGroup(TemplateType.SINGLE_PIC_VENTI));

    boxList.add(createBoxGroup(TemplateType.MULTI_PIC_GRANDE));
    boxList.add(createBoxGroup(TemplateType.MULTI_PIC_VENTI));
    boxList.add(createBoxGroup(TemplateType.SHORT_TEXT_GRANDE));
    boxList.add(createBoxGroup(TemplateType.SHORT_TEXT_VENTI));
    boxList.add(createBoxGroup(TemplateType.APP_ATTACH));
    return boxList;
  }

  /**
   * The childrenType is handed to feeds, where it becomes each child's integer template. The
   * parent's template_type is fixed at FEED_PROVIDER, and every group shares id 1 and the same
   * title, so groups differ only in their children.
   */
  private static Entity createBoxGroup(TemplateType childrenType) {
    return new Entity.Builder().id(1l).type(1)
        .content_type(ContentType.APP)
        .title("测试")
        .datePublished(12345L)
        .template_type(TemplateType.FEED_PROVIDER)
        .sub_entity(feeds(childrenType, 8)).build();
  }

  /**
   * Two groups with three levels of nesting each: a CONTAINER group, then CONTAINER subgroups,
   * then CATEGORY leaves. The app group yields 4 × 4 = 16 leaves and the game group 5 × 6 = 30
   * leaves.
   */
  public static List<Entity> mockCategoryAllList() {
    List<Entity> result = new ArrayList<Entity>();
    result.add(mockCategoryGroupList("应用"));
    result.add(mockCategoryGameGroupList("游戏"));
    return result;
  }

  /**
   * Four subgroups, each filled with the four-line list from createCategoryGroupLines(), all under
   * one SECTION_TITLE_LITE container titled groupName.
   */
  public static Entity mockCategoryGroupList(String groupName) {
    List<Entity> result = new ArrayList<Entity>();
    result.add(createCategoryGroup("休闲娱乐"));
    result.add(createCategoryGroup("工具"));
    result.add(createCategoryGroup("金融"));
    result.add(createCategoryGroup("家具"));
    return new Entity.Builder().id(1l)
        .type(1)
        .content_type(ContentType.CONTAINER)
        .title(groupName)
        .template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(result)
        .build();
  }

  /**
   * Same shape as mockCategoryGroupList but with five subgroups, each built by
   * createCategoryGameGroup, so every subgroup carries six leaves instead of four.
   */
  public static Entity mockCategoryGameGroupList(String groupName) {
    List<Entity> result = new ArrayList<Entity>();
    result.add(createCategoryGameGroup("网游"));
    result.add(createCategoryGameGroup("单机"));
    result.add(createCategoryGameGroup("跑酷"));
    result.add(createCategoryGameGroup("消除"));
    result.add(createCategoryGameGroup("竞速"));
    return new Entity.Builder().id(1l)
        .type(1)
        .content_type(ContentType.CONTAINER)
        .title(groupName)
        .template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(result)
        .build();
  }

  /**
   * Differs from createCategoryGroup only in its leaf source: createCategoryGroupGameLines gives
   * six leaves where createCategoryGroupLines gives four.
   */
  private static Entity createCategoryGameGroup(String groupName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CONTAINER)
        .title(groupName).action(null).template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(createCategoryGroupGameLines()).build();
  }

  private static Entity createCategoryGroup(String groupName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CONTAINER)
        .title(groupName).action(null).template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(createCategoryGroupLines()).build();
  }

  private static Entity createCategoryAppGroup(String groupName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CONTAINER)
        .title(groupName).action(null).template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(createCategoryGroupLines()).build();
  }

  private static List<Entity> createCategoryGroupLines() {
    List<Entity> result = new ArrayList<Entity>();
    result.add(createCategoryGroupLine("视频"));
    result.add(createCategoryGroupLine("音乐"));
    result.add(createCategoryGroupLine("图像"));
    result.add(createCategoryGroupLine("新闻阅读"));
    return result;
  }

  /**
   * The last title is added three times. Duplicate titles are accepted because nothing here checks
   * uniqueness, and every leaf already has id 1.
   */
  private static List<Entity> createCategoryGroupGameLines() {
    List<Entity> result = new ArrayList<Entity>();
    result.add(createCategoryGroupLine("视频"));
    result.add(createCategoryGroupLine("音乐"));
    result.add(createCategoryGroupLine("图像"));
    result.add(createCategoryGroupLine("新闻阅读"));
    result.add(createCategoryGroupLine("新闻阅读"));
    result.add(createCategoryGroupLine("新闻阅读"));
    return result;
  }

  /**
   * Builds one leaf per name, in array order. An empty array gives an empty list, and a null array
   * throws NullPointerException when nameList.length is read.
   */
  private static List<Entity> createCategoryGroupLines(String[] nameList) {
    List<Entity> result = new ArrayList<Entity>();
    for (int i = 0; i < nameList.length; i++) {
      result.add(createCategoryGroupLine(nameList[i]));
    }
    return result;
  }

  /**
   * Every leaf gets the same icon, id 1 and the same action intent whatever its name. Only the
   * title tells leaves apart.
   */
  private static Entity createCategoryGroupLine(String categoryName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CATEGORY)
        .title(categoryName).icon(ICON_URI).template_type(TemplateType.CATEGORY)
        .action(createAction("wdj://detail/topic/game/20141111xinpinsudi")).build();
  }

  /**
   * Seven tabs. The first holds the four auto-grid sections from mockSection2; each of the other
   * six holds 20 app entities from createAppList.
   */
  public static List<Entity> mockCategoryDetail() {
    List<Entity> result = new ArrayList<Entity>();
    result.add(createSubCategoryAll("全部"));
    result.add(createSubCategory("在线视频"));
    result.add(createSubCategory("电视直播"));
    result.add(createSubCategory("电视"));
    result.add(createSubCategory("直播"));
    result.add(createSubCategory("分类名称1"));
    result.add(createSubCategory("分类名称2"));
    return result;
  }

  private static Entity createSubCategoryAll(String categoryName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CONTAINER)
        .title(categoryName).template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(mockSection2()).action(createEmptyAction()).build();
  }

  private static Entity createSubCategory(String categoryName) {
    return new Entity.Builder().id(1l).type(1).content_type(ContentType.CONTAINER)
        .title(categoryName).template_type(TemplateType.SECTION_TITLE_LITE)
        .sub_entity(createAppList()).action(createEmptyAction()).build();
  }

  /**
   * Gives an Action whose intent is set to the empty string, for entities that need an action
   * object present without a target.
   */
  private static Action createEmptyAction() {
    return new Action.Builder()
        .intent("")
        .build();
  }

  private static Action createAction(String intent) {
    return new Action.Builder()
        .intent(intent)
        .build();
  }

  /**
   * Twenty app entities, each with its own empty Detail from appDetail(). They all share title, id
   * and template, so the list differs only by position.
   */
  private static List<Entity> createAppList() {
    List<Entity> result = new ArrayList<Entity>();
    for (int i = 0; i < 20; i++) {
      result.add(createAppEntity());
    }
    return result;
  }

  private static Entity createAppEntity() {
    return new Entity.Builder()
        .id(1l)
        .type(1)
        .content_type(ContentType.APP)
        .title("app")
        .detail(appDetail())
        .template_type(TemplateType.APP)
        .build();
  }

  /**
   * Two SINGLE_MINI sections of three children each. The vertical argument is null here and is
   * passed unchanged to the builder by section.
   */
  public static List<Entity> mockSection() {
    List<Entity> entities = new ArrayList<Entity>();

    entities.add(section(
        TemplateType.SECTION_PORTRAIT_HEADER_BOTTOM,
        TemplateType.SINGLE_MINI,
        3,
        null));
    entities.add(section(
        TemplateType.SECTION_PORTRAIT,
        TemplateType.SINGLE_MINI,
        3,
        null));
    return entities;
  }

  /**
   * Three sections: five SCREENSHOT children in a landscape list, two SINGLE_IMAGE children in a
   * grid, and three CARD_ICON_TINY children in a landscape list.
   */
  public static List<Entity> mockPic() {
    List<Entity> entities = new ArrayList<Entity>();

    entities.add(section(
        TemplateType.LIST_LANDSCAPE,
        TemplateType.SCREENSHOT,
        5,
        null));

    entities.add(section(
        TemplateType.GRID,
        TemplateType.SINGLE_IMAGE,
        2,
        null));

    entities.add(section(
        TemplateType.LIST_LANDSCAPE,
        TemplateType.CARD_ICON_TINY,
        3,
        null));

    return entities;
  }

  /**
   * Returns a new empty list; callers receive no topic entries.
   */
  public static List<Entity> mockTopic() {
    List<Entity> entities = new ArrayList<Entity>();
    return entities;
  }

  /**
   * Fixed addresses reused across the factories. COVER_URI serves both section children and
   * covers(int), and ICON_URI is the default icon for most entities.
   */
  private static final String IMAGE_URI = "http://www.covchurch.org/wp-content/uploads/sites/18/2013/01/Hello-Friends-logo-300x209.png";
  private static final String ICON_URI = "http://img.example/icon/icon1_256_256.png";
  private static final String ICON_URI2 = "http://img.example/icon/icon2_256_256.png";
  private static final String ICON_URI3 = "http://img.example/icon/icon3_256_256.png";
  private static final String COVER_URI = "http://cdn.example/cover/cover_1080";
  private static final String MP4_URI = "http://mvvideo1.meitudata.com/55ffbc16c0d443055.mp4";
  private static final String VIDEO_COVER_URI = "http://download.example/test/cover/3.jpg";

  /**
   * One TOPIC_HEADER entity with a single cover image that has no width or height set, plus one
   * SINGLE_MINI_WHITE child. The type field takes the integer value of ContentType.APP.
   */
  public static Entity topicHeader() {
    List<Image> covers = new ArrayList<Image>();
    Image.Builder imageBuilder = new Image.Builder();
    imageBuilder.url(COVER_URI);
    covers.add(imageBuilder.build());

    Entity.Builder builder = new Entity.Builder();
    builder.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.TOPIC_HEADER)
        .title("测试专题的标题").description("三个应用，7个游戏").sub_title("怎么样").cover(covers);

    List<Entity> subs = new ArrayList<Entity>();
    Entity.Builder t1 = new Entity.Builder();
    t1.id(1l)
        .type(ContentType.FEED.getValue())
        .template_type(TemplateType.SINGLE_MINI_WHITE)
        .title("APP Solution")
        .sub_title("好多人")
        .icon(ICON_URI);

    subs.add(t1.build());
    builder.sub_entity(subs);
    return builder.build();

  }

  /**
   * Returns five entities: four SINGLE_TALL entries that differ only in title and description,
   * then one SECTION_PORTRAIT_HEADER_BOTTOM container. That container holds two TOPIC_BOTTOM_ITEM
   * entities, and each of those holds the four children from mockBottomChild.
   */
  public static List<Entity> mockTopicList() {
    List<Entity> entities = new ArrayList<Entity>();
    Entity.Builder builder = new Entity.Builder();
    builder.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("0000").description("专题的个游戏").icon(ICON_URI).sub_title("怎么样");

    Entity.Builder builder2 = new Entity.Builder();
    builder2.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("1111").description("专题的个游戏").icon(ICON_URI).sub_title("怎么样");

    Entity.Builder builder3 = new Entity.Builder();
    builder3.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("22222").description("专题的个游戏").icon(ICON_URI).sub_title("怎么样");

    Entity.Builder builder4 = new Entity.Builder();
    builder4.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("33333").description("专题的个游戏222").icon(ICON_URI).sub_title("怎么样");

    entities.add(builder.build());
    entities.add(builder2.build());
    entities.add(builder3.build());
    entities.add(builder4.build());

    Entity.Builder builder5 = new Entity.Builder();
    builder5.id(1l).type(ContentType.FEED.getValue()).template_type(TemplateType.TOPIC_BOTTOM_ITEM)
        .title("底部1").description("专题的个游戏222").sub_title("怎么样");

    Entity.Builder builder6 = new Entity.Builder();
    builder6.id(1l).type(ContentType.FEED.getValue()).template_type(TemplateType.TOPIC_BOTTOM_ITEM)
        .title("底部2").description("专题的个游戏222").sub_title("怎么样");

    List<Entity> bottomChilds = new ArrayList<Entity>();
    // sub_entity must be set on builder5 and builder6 before build() is called, because the built
    // entity carries only what the builder holds at that moment.
    builder5.sub_entity(mockBottomChild());
    builder6.sub_entity(mockBottomChild());
    bottomChilds.add(builder5.build());
    bottomChilds.add(builder6.build());

    Entity.Builder builder71 = new Entity.Builder();
    builder71.id(1l).type(ContentType.FEED.getValue())
        .template_type(TemplateType.SECTION_PORTRAIT_HEADER_BOTTOM).title("底部Title")
        .sub_title("怎么样");

    builder71.sub_entity(bottomChilds);
    entities.add(builder71.build());
    return entities;
  }

  /**
   * Four single entries using three templates: a tall entry with id 233333, a grand entry with one
   * random-size cover and an empty-intent action, a mini entry, and a tall entry with one tag. A
   * three-item auto-grid section follows them.
   */
  public static List<Entity> mockStartPageList() {
    List<Entity> entities = new ArrayList<Entity>();
    Entity.Builder builder = new Entity.Builder();
    builder.id(233333l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("0000").description("专题的个游戏").icon(ICON_URI).sub_title("怎么样");

    Entity.Builder builder2 = new Entity.Builder();
    builder2.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_GRAND)
        .title("1111").description("专题的个游戏").icon(ICON_URI).action(createEmptyAction())
        .cover(covers(1)).sub_title("怎么样");

    Entity.Builder builder3 = new Entity.Builder();
    builder3.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_MINI)
        .title("22222").description("专题的个游戏").icon(ICON_URI).sub_title("怎么样");

    Entity.Builder builder4 = new Entity.Builder();
    builder4.id(1l).type(ContentType.APP.getValue()).template_type(TemplateType.SINGLE_TALL)
        .title("33333").description("专题的个游戏222").icon(ICON_URI).tag(tags(1)).sub_title("怎么样");

    entities.add(builder.build());
    entities.add(builder2.build());
    entities.add(builder3.build());
    entities.add(builder4.build());

    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        3,
        ""));

    return entities;
  }

  /**
   * Each builder calls title twice, and the later call replaces the earlier one, so the built
   * titles are the 测试标题 values. Ids run 1, 2, 4, 5 rather than consecutively.
   */
  private static List<Entity> mockBottomChild() {
    Entity.Builder t1 = new Entity.Builder();
    t1.id(1l).title("孩子1").type(ContentType.APP.getValue())
        .template_type(TemplateType.TOPIC_BOTTOM_ITEM).title("测试标题4")
        .icon(ICON_URI);

    Entity.Builder t2 = new Entity.Builder();
    t2.id(2l).title("孩子2").type(ContentType.APP.getValue())
        .template_type(TemplateType.TOPIC_BOTTOM_ITEM).title("测试标题3")
        .icon(ICON_URI);

    Entity.Builder t3 = new Entity.Builder();
    t3.id(4l).title("孩子3").type(ContentType.APP.getValue())
        .template_type(TemplateType.TOPIC_BOTTOM_ITEM).title("测试标题2")
        .icon(ICON_URI);

    Entity.Builder t4 = new Entity.Builder();
    t4.id(5l).title("孩子4").type(ContentType.APP.getValue())
        .template_type(TemplateType.TOPIC_BOTTOM_ITEM).title("测试标题1")
        .icon(ICON_URI);

    List<Entity> entities = new ArrayList<Entity>();
    entities.add(t1.build());
    entities.add(t2.build());
    entities.add(t3.build());
    entities.add(t4.build());
    return entities;
  }

  /**
   * Four SINGLE_TINY auto-grid sections with 3, 4, 5 and 5 children, 17 in total, all with an
   * empty-string vertical.
   */
  public static List<Entity> mockSection2() {
    List<Entity> entities = new ArrayList<Entity>();

    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        3,
        ""));
    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        4,
        ""));
    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        5,
        ""));
    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        5,
        ""));
    return entities;
  }

  /**
   * Nine entities from app(); all share the default icon, package and id 1.
   */
  public static List<Entity> mockApps() {
    List<Entity> entities = new ArrayList<Entity>();
    for (int i = 0; i < 9; i++) {
      entities.add(MockUtils.app());
    }
    return entities;
  }

  /**
   * Same as mockApps but with six entries.
   */
  public static List<Entity> mockGames() {
    List<Entity> entities = new ArrayList<Entity>();
    for (int i = 0; i < 6; i++) {
      entities.add(MockUtils.app());
    }
    return entities;
  }

  /**
   * A highlight section between two regular tiny-grid sections of three and four children.
   */
  public static List<Entity> mockHighlightSection() {
    List<Entity> entities = new ArrayList<Entity>();

    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        3,
        ""));
    entities.add(highlightSection(
        TemplateType.SECTION_AUTO_GRID,
        5,
        ""));
    entities.add(section(
        TemplateType.SECTION_AUTO_GRID,
        TemplateType.SINGLE_TINY,
        4,
        ""));
    return entities;
  }

  /**
   * Builds a parent with a "查看更多" positive action and then subCount children. Each child has id i
   * + 1, symbol i followed by a dot, numbered title, description and subtitle, an install action,
   * a rank intent and one 200×200 cover. For example, subCount 3 gives ids 1, 2, 3, symbols "0.",
   * "1.", "2." and titles 排行榜0 to 排行榜2. A subCount of zero or less leaves the child list empty.
   */
  public static Entity section(TemplateType templateType, TemplateType subType, int subCount,
      String vertical) {
    Entity.Builder builder = new Entity.Builder();
    builder.id(1l).type(ContentType.APP.getValue()).template_type(templateType).title("测试Section")
        .vertical(vertical)
        .action_positive(new Action.Builder().text("查看更多").build());
    List<Entity> entities = new ArrayList<Entity>();
    for (int i = 0; i < subCount; i++) {
      // A new Image and cover list is built for every child, so no two children hold the same list
      // instance.
      Image.Builder builder1 = new Image.Builder();
      builder1.url(COVER_URI).height(200).width(200);

      List<Image> covers = new ArrayList<Image>();
      covers.add(builder1.build());

      Action.Builder action = new Action.Builder().intent("wdj://rank/game");
      Entity.Builder tmp = new Entity.Builder();
      tmp.id((long) i + 1).title("排行榜" + i).symbol("" + i + ".")
          .type(ContentType.APP.getValue())
          .template_type(subType)
          .action_positive(new Action.Builder().text("安装").build())
          .description("描述" + i)
          .sub_title("子标题" + i)
          .icon(ICON_URI)
          .cover(covers)
          .action(action.build());
      entities.add(tmp.build());
    }
    builder.sub_entity(entities);
    return builder.build();
  }

  /**
   * Adds three app children, each with its own icon address and colour. The parent title is the
   * empty string and the vertical is passed through unchanged.
   */
  public static Entity highlightSection(TemplateType templateType, int subCount, String vertical) {
    Entity.Builder builder = new Entity.Builder();
    builder.id(1l).type(ContentType.APP.getValue()).template_type(templateType).title("")
        .vertical(vertical)
        .action_positive(new Action.Builder().text("查看更多").build());
    List<Entity> entities = new ArrayList<Entity>();

    // Color.parseColor turns "#RRGGBB" into an ARGB int with full alpha, so "#52cdda" becomes
    // 0xFF52CDDA before it is stored as rgbs.
    Image icon = new Image.Builder().url(ICON_URI).rgbs(Color.parseColor("#52cdda")).build();
    entities.add(app(icon));
    Image icon2 = new Image.Builder().url(ICON_URI2).rgbs(Color.parseColor("#FF123D")).build();
    entities.add(app(icon2));
    Image icon3 = new Image.Builder().url(ICON_URI3).rgbs(Color.parseColor("#FE7013")).build();
    entities.add(app(icon3));

    builder.sub_entity(entities);
    return builder.build();
  }

  /**
   * Default app entity: it uses ICON_URI with the raw int 0x10aeb7 as rgbs and delegates the rest
   * to app(Image).
   */
  public static Entity app() {
    Image icon = new Image.Builder().url(ICON_URI).rgbs(0x10aeb7).build();
    return app(icon);
  }

  /**
   * Builds a SINGLE_HIGHLIGHT app entity. Its Detail holds one ApkDetail with a download URL,
   * version code 4, version name 2.2.5, an md5 and a size of 1860135 bytes. The same package name
   * fills both AppDetail.package_name and the entity's id_string. The string icon is read from
   * icon.url, so icon and icon_image always point to the same address. The entity also gets one
   * tag, badge 288, and an action carrying both an intent and a URL.
   */
  public static Entity app(Image icon) {
    Entity.Builder builder = new Entity.Builder();
    builder.id(1l).type(ContentType.APP.getValue())
        .template_type(TemplateType.SINGLE_HIGHLIGHT);

    DownloadUrl downloadUrl =
        new DownloadUrl.Builder()
        .url(
            "http://apps.example/redirect?signature=c887fd9&url=http%3A%2F%2Fdownload.eoemarket.com%2Fapp%3Fchannel_id%3D100%26client_id%26id%3D385939&pn=cn.com.modernmedia.lohas&md5=69ed4ad67baf0a962b8f26273f982ca3&apkid=12460608&vc=4&size=1860135&pos=t/null&tokenId=tester&appType=APP")
        .build();
    ApkDetail apkDetail =
        new ApkDetail.Builder().download_url(downloadUrl).version_code(4).version_name("2.2.5")
            .md5("69ed4ad67baf0a962b8f26273f982ca3").bytes_(1860135).build();
    List<ApkDetail> apkDetails = new ArrayList<ApkDetail>();
    apkDetails.add(apkDetail);

    Detail detail;
    AppDetail appDetail =
        new AppDetail.Builder()
        .package_name("cn.com.modernmedia.lohas")
        .description(
            "「LOHAS 乐活 」每日为你推选关于衣、食、住、行、养、乐、美的乐活生活方式，并在每月精选来自《LOHAS 乐活》月刊的精彩内容，然后以专为移动设备进行优化的格式提供。<br />LOHAS 即 Lifestyle of Health and Sustainability。这概念早在 1999 年便是由美国社会学者 Paul Ray 著书提出，以一个英文简写 LOHAS 来概括这个新兴的消费者族群的生活方式。")
        .apk(apkDetails).build();
    detail = new Detail.Builder().app_detail(appDetail).build();

    Tag tag = new Tag.Builder().tag_id(0).tag_name("测试").build();
    List<Tag> tags = new ArrayList<Tag>();
    tags.add(tag);
    builder
        .detail(detail)
        .id_string("cn.com.modernmedia.lohas")
        .tag(tags)
        .description(
            "「LOHAS 乐活 」每日为你推选关于衣、食、住、行、养、乐、美的乐活生活方式，并在每月精选来自《LOHAS 乐活》月刊的精彩内容，然后以专为移动设备进行优化的格式提供。<br />LOHAS 即 Lifestyle of Health and Sustainability。这概念早在 1999 年便是由美国社会学者 Paul Ray 著书提出，以一个英文简写 LOHAS 来概括这个新兴的消费者族群的生活方式。")
        .icon(icon.url).title("乐活").sub_title("多少万人安装").icon_image(icon).badge(288)
        .action(new Action.Builder()
        .intent("wdj://apps/com.tuniu.HD.ui")
        .url(
            "http://apis.example/apps/v1/com.tuniu.HD.ui?bid=725717&pos=apps/startpage/more/9")
            .build());

    return builder.build();
  }

  /**
   * Sets the layout through template(int) from template.getValue() rather than template_type. The
   * children always come from feeds(TemplateType.FEED, subCount), and provider() supplies the
   * source entity.
   */
  public static Entity feed(TemplateType template, int subCount) {
    return new Entity.Builder()
        .id(1l).type(ContentType.FEED.getValue()).icon(ICON_URI).title("hallo image world")
        .summary("pixar saigao! colorful saigao!")
        .template(template.getValue()).sub_entity(feeds(TemplateType.FEED, subCount))
        .provider(provider()).build();
  }

  /**
   * Same header fields as feed, but the entity carries three videos from videos(3) and no sub
   * entities.
   */
  public static Entity video(TemplateType template) {
    return new Entity.Builder()
        .id(1l).type(ContentType.FEED.getValue()).icon(ICON_URI).title("hallo image world")
        .summary("pixar saigao! colorful saigao!")
        .template(template.getValue()).video(videos(3))
        .provider(provider()).build();
  }

  /**
   * index is used twice: as the title suffix and as the image count. Passing 0 as landscapeSize
   * makes every image portrait, so index 3 gives three 20×100 images.
   */
  public static Entity image(int index, List<Entity> attaches) {
    return new Entity.Builder()
        .id(1l).type(3).icon(ICON_URI).title("hallo image world" + index)
        .summary("pixar saigao! colorful saigao!").image(images(index, 0))
        .template(TemplateType.FEED.getValue()).attachment(attaches)
        .provider(provider()).build();
  }

  /**
   * Seven references to one Video object, each with the single cover string from covers(). The
   * caller's attachment list is attached as given.
   */
  public static Entity video(List<Entity> attaches) {
    List<Video> videos = new ArrayList<Video>();
    Video video = new Video.Builder().url(MP4_URI).cover(covers()).build();
    for (int i = 0; i < 7; i++) {
      videos.add(video);
    }
    return new Entity.Builder()
        .id(1l)
        .type(3)
        .title("这是在测试视频")
        .summary("是一首歌曲哦，随他吧随他吧啊啊~啦啦啦啦啦")
        .video(videos)
        .attachment(attaches)
        .template(ContentType.FEED.getValue())
        .provider(provider())
        .build();
  }

  /**
   * Returns the cover as a string list, the form Video.cover takes, unlike covers(int), which
   * returns Image objects.
   */
  public static List<String> covers() {
    List<String> covers = new ArrayList<String>();
    covers.add(VIDEO_COVER_URI);
    return covers;
  }

  /**
   * Repeats one Video object videoCount times. Zero or a negative count gives an empty list.
   */
  public static List<Video> videos(int videoCount) {
    List<Video> videos = new ArrayList<Video>();
    Video video = new Video.Builder().url(MP4_URI).cover(covers()).build();
    for (int i = 0; i < videoCount; i++) {
      videos.add(video);
    }
    return videos;
  }

  /**
   * One attachment entity of type 2 with an empty app Detail. Its images(2, 0) call makes both
   * images portrait (20×100), because landscapeSize 0 makes no index landscape.
   */
  public static List<Entity> attaches() {
    Detail appDetail = appDetail();
    List<Entity> attaches = new ArrayList<Entity>();
    Entity.Builder attachBuilder = new Entity.Builder()
        .id(1l).type(2).icon(ICON_URI).title("好天气假 balabala 哈哈哈哈开心天天开心")
        .summary("又是好天气假").image(images(2, 0)).sub_title("又又是好天气假").detail(appDetail);
    attaches.add(attachBuilder.build());
    return attaches;
  }

  /**
   * Every child starts as a copy of one base entity. type is set twice on the base, and the FEED
   * value set last is the one kept. The child's index then picks the rest: i % 4 chooses the image
   * set, even indexes get two covers, indexes 1 and 2 get three videos, and indexes 4 and 5 get
   * one attachment. For example, with subCount 8, child i = 5 has 18 images (7 landscape), no
   * cover and one attachment. With subCount 1, only i = 0 exists: 6 images, a cover, and no video
   * or attachment.
   */
  public static List<Entity> feeds(TemplateType templateType, int subCount) {
    Detail appDetail = appDetail();
    List<Entity> attaches = new ArrayList<Entity>();
    Entity.Builder baseBuilder = new Entity.Builder()
        .id(0L).type(2).icon(ICON_URI).title("好天气假")
        .summary("又是好天气假")
        .snippet("4.13是好天气假，官方TB是故宫。。。好蛋疼。。。")
        .sub_title("又又是好天气假").detail(appDetail).template(templateType.getValue())
        .type(ContentType.FEED.getValue());
    for (int i = 0; i < subCount; i++) {
      // Each child gets a new builder seeded from a built base, so per-child setters never touch
      // baseBuilder or earlier children. Ids run from 100000 upward.
      Entity.Builder another = new Entity.Builder(baseBuilder.build());
      another.id(100000l + i);
      List<Image> images;
      if (i % 4 == 0) {
        images = images(6, 2);
      } else if (i % 4 == 1) {
        images = images(18, 7);
      } else if (i % 4 == 2) {
        images = images(6, 4);
      } else {
        images = images(8, 1);
      }
      // image_total_count is set from the list just chosen, so it always equals the number of
      // images attached, for example 18 when i % 4 == 1.
      another.image(images).image_total_count(images.size());
      if (i % 2 == 0) {
        another.cover(covers(2));
      }
      if (i == 1 || i == 2) {
        another.video(videos(3));
      }
      if (i == 4 || i == 5) {
        another.attachment(attaches());
      }
      attaches.add(another.build());
    }
    return attaches;

  }

  /**
   * The first landscapeSize images are 100×20 and the rest are 20×100. For example, images(6, 2)
   * gives two landscape then four portrait. A landscapeSize at or above imageCount makes every
   * image landscape, and an imageCount of zero or less gives an empty list.
   */
  public static List<Image> images(int imageCount, int landscapeSize) {
    List<Image> images = new ArrayList<Image>();
    for (int i = 0; i < imageCount; i++) {
      if (i < landscapeSize) {
        Image image = new Image.Builder().url(IMAGE_URI).width(100).height(20).build();
        images.add(image);
      } else {
        Image image = new Image.Builder().url(IMAGE_URI).width(20).height(100).build();
        images.add(image);
      }
    }
    return images;
  }

  /**
   * Width and height are each drawn once as (int)(Math.random() * 500), which lies in 0 to 499; a
   * draw of 0.999 gives 499, and 0 is possible. Every image in the returned list is the same
   * object and so shares one size. A count of zero or less gives an empty list.
   */
  public static List<Image> covers(int covers) {
    int width = (int) (Math.random() * 500);
    int height = (int) (Math.random() * 500);
    Image image =
        new Image.Builder().url(MockUtils.COVER_URI).width(width).height(height).build();

    List<Image> images = new ArrayList<Image>();
    for (int i = 0; i < covers; i++) {
      images.add(image);
    }
    return images;
  }

  /**
   * Repeats one Tag object count times. A count of zero or less gives an empty list.
   */
  public static List<Tag> tags(int count) {
    Tag tag = new Tag.Builder().tag_id(0).tag_name("测试").build();
    List<Tag> tags = new ArrayList<Tag>();
    for (int i = 0; i < count; i++) {
      tags.add(tag);
    }
    return tags;
  }

  /**
   * Wraps an AppDetail with no fields set. Callers get a Detail present on the entity but empty of
   * app data.
   */
  public static Detail appDetail() {
    return new Detail.Builder().app_detail(new AppDetail.Builder().build()).build();
  }

  /**
   * Source entity of type 5 with id 8, attached by feed, video and image to every entity they
   * build.
   */
  public static Entity provider() {
    return new Entity.Builder()
        .id(8l).type(5).icon(ICON_URI).title("喵喵喵喵").summary("喵喵喵喵喵").build();
  }

  /**
   * Three entities that carry only an id and an action. The first two share the same URL and
   * differ only in intent.
   */
  public static List<Entity> mockOnboardIndex() {
    List<Entity> entities = new ArrayList<Entity>();
    entities.add(onboardIndex("wdj://welcome/hello",
        "http://apis.example/five/v1/nux/essentials/apps?max=50"));
    entities.add(onboardIndex("wdj://welcome/apps",
        "http://apis.example/five/v1/nux/essentials/apps?max=50"));
    entities.add(onboardIndex("wdj://welcome/games",
        "http://apis.example/five/v1/nux/essentials/games?max=50"));
    return entities;
  }

  /**
   * Sets no type, title or template; the entity's content is just the action built from the given
   * intent and URL.
   */
  private static Entity onboardIndex(String uri, String url) {
    Entity.Builder builder = new Entity.Builder();
    builder.id(1L).action(new Action.Builder().intent(uri).url(url).build());
    return builder.build();
  }

}
