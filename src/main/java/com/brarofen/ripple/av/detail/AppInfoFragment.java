/*
 * Shows the detail page for one app, whose package name arrives in the fragment arguments under
 * "package_name". onCreateView inflates the layout and caches its views. onActivityCreated then
 * starts a LoadAppDetailTask, which fetches an AppDetailInfo off the main thread and, back on the
 * UI thread, stores it in appDetailInfo and fills five sections: screenshots, description with
 * permissions, tags, a meta table and a remark block. All the init methods read the shared
 * appDetailInfo field, so they may run only after applyAppDetail has set it. Tapping a screenshot
 * or a tag opens another activity.
 */
package com.brarofen.ripple.av.detail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.appmanager.AppManager;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.entities.app.AppOperatorRemark;
import com.brarofen.entities.app.IAppDetailInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.av.activity.ScreenshotViewActivity;
import com.brarofen.ripple.av.activity.TagAppListActivity;
import com.brarofen.ripple.av.view.AutoRotateAsyncImageView;
import com.brarofen.ripple.av.view.CircleAsyncImageView;
import com.brarofen.ripple.av.view.ExpandablePanel;
import com.brarofen.accessibility.hibernation.view.FlowLayout;
import com.brarofen.ripple.av.view.PairTextContainer;
import com.brarofen.rpc.http.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import internal.AvatarLoader;
import internal.GetAppDetailDelegate;
import com.brarofen.ripple_framework.util.ViewUtils;
import internal.PageLogger;

public class AppInfoFragment
    extends Fragment {

  /**
   * This is a non-static inner class: it reads packageName and writes appDetailInfo of the
   * enclosing fragment. Its error field carries a failure from the background call over to
   * applyAppDetail on the UI thread.
   */
  class LoadAppDetailTask
      extends AsyncTask<Void, Void, AppDetailInfo> {

    private Throwable error = null;

    private LoadAppDetailTask() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected AppDetailInfo doInBackground(Void... params) {
      // Runs on the AsyncTask worker thread, and AsyncTask hands the returned value to
      // onPostExecute on the UI thread.
      return fetchAppDetail(params);
    }

    @Override
    protected void onPostExecute(AppDetailInfo result) {
      applyAppDetail(result);
    }

    protected AppDetailInfo fetchAppDetail(Void... params) {
      GetAppDetailDelegate request = new GetAppDetailDelegate();
      request.getRequestBuilder().setPackageName(packageName);
      try {
        // Cleared before the request so that error reflects only this fetch.
        error = null;
        AppDetailInfo result =
            RippleApplication.getInstance().getDataApi().execute(request);
        if (result == null) {
          return null;
        }
        // After a successful, non-null result, this one package is passed to
        // AppManager.updatePackages as a one-element list. A null result skips this step.
        List<String> apps = new ArrayList<String>();
        apps.add(packageName);
        AppManager.getInstance().updatePackages(apps);
        return result;
      } catch (ExecutionException e) {
        error = e;
        return null;
      }
    }

    protected void applyAppDetail(AppDetailInfo detailInfo) {
      // A 404 from the server stops here. Any other caught failure also stops, at the null check
      // below, because fetchAppDetail returned null.
      if (error != null && error.getCause() instanceof HttpException
          && ((HttpException) error.getCause()).getStatusCode() == 404) {
        return;
      }
      if (detailInfo == null) {
        return;
      }
      // The task can finish after the fragment is detached. With no activity the views are not
      // filled, since initDescription and initMeta call getString, which needs an attached
      // fragment.
      if (getActivity() == null) {
        return;
      }
      // Must be set before the init calls, which all read it.
      appDetailInfo = detailInfo;
      initScreenshots();
      initDescription();
      initTags();
      initMeta();
      initRemark();
    }
  }
  
  private ViewGroup        screenshotGallery;
  private TextView         noScreenshotView;
  private List<String>     thumbScreenshots;
  private List<String>     normalScreenshots;

  private ExpandablePanel  descriptionPanel;
  private View collapseValueView;
  private TextView         descriptionText;
  private FlowLayout       tagsContainer;
  private TextView         tagsTitleView;
  private TextView remarkContent;
  private TextView remarkEditorName;
  private TextView remarkType;
  private LinearLayout remarkLayout;
  private CircleAsyncImageView remarkEditorAvatar;
  private PairTextContainer metaContainer;
  
  /**
   * Application context, taken once when the fragment object is built. It is used to inflate tag
   * and screenshot views and to read resources, so those steps do not need the activity.
   */
  private Context context = RippleApplication.getInstance().getApplicationContext();

  private AppDetailInfo appDetailInfo;
  private String packageName;

  /**
   * Static and shared by all instances. It formats a date as four-digit year, month and day
   * separated by dots.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
  private LinearLayout giftBeanLayout;
  private TextView oneKeyReportView;
  private LinearLayout communityDiversionView;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments packageName stays null, and the detail request is still built and sent
    // with that null.
    if (getArguments() != null) {
      packageName = getArguments().getString("package_name");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = ViewUtils.inflate(container, R.layout.p4_app_detail);
    screenshotGallery = (ViewGroup) view.findViewById(R.id.app_detail_image_gallery);
    noScreenshotView = (TextView) view.findViewById(R.id.app_detail_no_screenshot);
    descriptionPanel = (ExpandablePanel) view.findViewById(R.id.app_detail_description_area);
    collapseValueView = descriptionPanel.findViewById(R.id.collapse_value);
    descriptionText = (TextView) descriptionPanel.findViewById(R.id.expand_value);
    metaContainer = (PairTextContainer) view.findViewById(R.id.detail_content_meta);
    tagsTitleView = (TextView) view.findViewById(R.id.app_tags_title);
    tagsContainer = (FlowLayout) view.findViewById(R.id.app_tags_container);
    
    giftBeanLayout = (LinearLayout)view.findViewById(R.id.app_detail_giftbean_layout);
    communityDiversionView = (LinearLayout)view.findViewById(R.id.community_diversion_view);
    oneKeyReportView = (TextView)view.findViewById(R.id.one_key_report);
    
    remarkContent = (TextView) view.findViewById(R.id.remark_content);
    remarkEditorName = (TextView) view.findViewById(R.id.remark_editor_name);
    remarkType = (TextView) view.findViewById(R.id.remark_type);
    remarkEditorAvatar = (CircleAsyncImageView) view.findViewById(R.id.remark_editor_avatar);
    remarkLayout = (LinearLayout) view.findViewById(R.id.remark_layout);
    // The collapsed description is five text lines plus the text view's top and bottom padding.
    // For example, a 40 px line height with 8 px padding on each side gives 216 px.
    descriptionPanel.setCollapseHeight(descriptionText.getLineHeight() * 5 + descriptionText.getPaddingTop() + descriptionText.getPaddingBottom());
    PageLogger.getInstance().logPage(view, "DETAIL");
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A new task, and so a new fetch, starts each time the activity is created.
    new LoadAppDetailTask().execute();
  }

  private void initTags() {
    List<? extends IAppDetailInfo.ITag> tags = appDetailInfo.getTags();
    // With no tags, both the title and the container are hidden and nothing is added.
    if (tags == null || tags.isEmpty()) {
      tagsTitleView.setVisibility(View.GONE);
      tagsContainer.setVisibility(View.GONE);
      return;
    }
    for (final IAppDetailInfo.ITag tag : tags) {
      // Each tag gets its own inflated TextView. Tapping it opens TagAppListActivity with the tag
      // text as the TAG_NAME extra.
      TextView tagView = (TextView) ViewUtils.inflate(context, R.layout.aa_phoenix4_search_hot_query_item);
      tagView.setText(tag.getTag());
      tagView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), TagAppListActivity.class);
          intent.putExtra("phoenix.intent.extra.TAG_NAME", tag.getTag());
          startActivity(intent);
        }
      });
      tagsContainer.addView(tagView);
    }
  }
  
  private void initDescription() {
    List<String> permissions = appDetailInfo.getAppDetailPermissions();
    // Text is built when there is a description or the permission list is non-null. A non-null but
    // empty list still adds the permissions heading.
    if (!TextUtils.isEmpty(appDetailInfo.getAppDetailDescription()) || permissions != null) {
      String descAndPerms = "";
      if (!TextUtils.isEmpty(appDetailInfo.getAppDetailDescription())) {
        descAndPerms += appDetailInfo.getAppDetailDescription();
      }
      if (permissions != null) {
        // With permissions, the description gets a line break and then a blank line before the
        // heading. For example, description "Hi" and permissions ["A"] give "Hi<br /><br />" +
        // heading + "<br />A<br />". With no description, the text starts with two breaks.
        descAndPerms = toHtmlLine(descAndPerms) + "<br />";
        descAndPerms += toHtmlLine(getString(R.string.app_detail_app_permissions));
        for (String string : permissions) {
          descAndPerms += toHtmlLine(string);
        }
      }
      // The combined string is parsed as HTML, so markup inside the description or permission
      // strings is interpreted rather than shown as typed.
      Spanned html = Html.fromHtml(descAndPerms);
      descriptionText.setText(html);
    } else {
      // With neither a description nor permissions, a fixed string resource is shown instead.
      descriptionText.setText(context.getString(R.string.app_detail_app_description_null));
    }
  }
  
  private void initRemark() {
    // The operator remark is used only when extra and its remark are non-null and isUseComment()
    // returns true. Otherwise the editor comment is shown under the app's own name.
    if (appDetailInfo.getExtra() != null && appDetailInfo.getExtra().getAppOperatorRemark() != null && appDetailInfo.getExtra().getAppOperatorRemark().isUseComment()) {
      AppOperatorRemark appOperatorRemark = appDetailInfo.getExtra().getAppOperatorRemark();
      remarkContent.setText(appOperatorRemark.getCommentContent());
      remarkEditorName.setText(appOperatorRemark.getCommentatorName());
      remarkType.setText(R.string.app_detail_operator_remark);

      AvatarLoader avatarDisplayer = new AvatarLoader();
      avatarDisplayer.load(remarkEditorAvatar, appOperatorRemark.getCommentatorImage(), R.color.bg_default);
    } else {
      // In the editor-comment branch, web URLs in the text become tappable links.
      remarkContent.setAutoLinkMask(Linkify.WEB_URLS);
      remarkContent.setText(appDetailInfo.getEditorComment());
      remarkEditorName.setText(R.string.app_name);
      remarkType.setText(R.string.app_detail_editor_comment);
    }
    // The whole remark block is hidden when either the text or the name is empty, whichever branch
    // filled them.
    if (TextUtils.isEmpty(remarkContent.getText()) || TextUtils.isEmpty(remarkEditorName.getText())) {
      remarkLayout.setVisibility(View.GONE);
    }
  }
  
  private void initScreenshots() {
    List<String> smallImages = appDetailInfo.getAppDetailSmallScreenshots();
    List<String> normalImages = appDetailInfo.getAppDetailNormalScreenshots();
    // If either list is missing, the no-screenshot notice is shown and no views are built. Because
    // of this check, the setters below never receive null from here.
    if (smallImages == null || normalImages == null) {
      noScreenshotView.setVisibility(View.VISIBLE);
    } else {
      setThumbScreenshots(smallImages);
      setNormalScreenshots(normalImages);
      addScreenshotViews();
    }
  }
  
  private String toHtmlLine(String raw) {
    return raw + "<br />";
  }
  
  /**
   * These two setters and addScreenshotViews throw a NullPointerException with a message at once,
   * instead of failing later.
   */
  private void setThumbScreenshots(List<String> thumbScreenshots) {
    if (thumbScreenshots == null) {
      throw new NullPointerException("You can't set null thumb screen pics");
    }
    this.thumbScreenshots = thumbScreenshots;
  }

  private void setNormalScreenshots(List<String> normalScreenshots) {
    if (normalScreenshots == null) {
      throw new NullPointerException("You can't set null normal screen pics");
    }
    this.normalScreenshots = normalScreenshots;
  }
  
  private void addScreenshotViews() {
    // Clearing first means a repeated call replaces the gallery contents rather than adding to
    // them.
    screenshotGallery.removeAllViews();
    if (thumbScreenshots == null || normalScreenshots == null) {
      throw new NullPointerException("You must set screen pics first and ensure they aren't null");
    }

    // Only indexes present in both lists are shown. For example, 5 thumbnails and 3 normal images
    // give 3 views, and the viewer receives the first 3 entries of each list.
    final int pageCount = Math.min(thumbScreenshots.size(), normalScreenshots.size());

    // The click listeners use this copy of the normal list, so later changes to normalScreenshots
    // do not reach them. The thumbnail sublist is still taken from the field at click time.
    final List<String> normalImgs = new ArrayList<String>(normalScreenshots);
    for (int i = 0; i < pageCount; i++) {
      ImageView screenshotView = createScreenshotView(normalImgs.get(i));

      // A final copy of i lets each listener open the viewer at the image that was tapped.
      final int index = i;
      screenshotView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ScreenshotViewActivity.start(getActivity(), normalImgs.subList(0, pageCount),
              thumbScreenshots.subList(0, pageCount), index, true);
        }
      });
      screenshotGallery.addView(screenshotView);
    }
    // Lists that are non-null but yield no overlap, for example when one of them is empty, also
    // end with the no-screenshot notice.
    if (pageCount == 0) {
      noScreenshotView.setVisibility(View.VISIBLE);
    }
  }

  private ImageView createScreenshotView(String url) {
    AutoRotateAsyncImageView screenshotView = new AutoRotateAsyncImageView(context);
    // The size starts from fixed width and height dimensions, and the width may be narrowed below
    // for wide images.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources()
        .getDimensionPixelSize(R.dimen.app_detail_screenshot_width), context.getResources()
        .getDimensionPixelSize(R.dimen.app_detail_screenshot_height));
    // The last two '_'-separated parts of the file name may hold the image size.
    String[] urlDatas = url.split("\\.");
    // Splitting on dots and taking the second-to-last piece drops the extension. For example,
    // "shot_480_800.png" gives "shot_480_800", which the '_' split turns into
    // ["shot","480","800"]. A URL without a dot stays one piece and skips the size check.
    if (urlDatas.length > 1) {
      urlDatas = urlDatas[urlDatas.length - 2].split("_");
    }
    if (urlDatas.length > 2) {
      try {
        // The last number is read as the height and the one before it as the width. A part that is
        // not a number throws NumberFormatException, which is printed and leaves the default size
        // in place.
        int h = Integer.valueOf(urlDatas[urlDatas.length - 1]);
        int w = Integer.valueOf(urlDatas[urlDatas.length - 2]);
        if (w > h) {
          // When the image is wider than tall, the width becomes the height squared divided by the
          // width, in integer math. For example, with dimensions of 120 px wide and 200 px high,
          // the width becomes 200*200/120 = 333 px while the height stays 200.
          params.width =  params.height * params.height / params.width;
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    params.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.account_guide_seperator_width), 0);
    screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
    screenshotView.setLayoutParams(params);
    screenshotView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    screenshotView.loadImage(url, R.color.bg_list_content);
    return screenshotView;
  }
  
  private void initMeta() {
    String lastUpdate = null;
    // An update time of zero or less leaves lastUpdate null, so the update row is left out.
    if (appDetailInfo.getUpdatedDate() > 0) {
      Date updateDate = new Date(appDetailInfo.getUpdatedDate());
      lastUpdate = dateFormat.format(updateDate);
    }
    String versionName = appDetailInfo.getAppDetailVersionName();
    String type = null;
    List<? extends IAppDetailInfo.ITag> tags = appDetailInfo.getTags();
    if (tags != null && tags.size() > 0) {
      // The first tag also serves as the app type row.
      type = tags.get(0).getTag();
    }
    String size = TextUtil.formatSizeInfo(appDetailInfo.getAppDetailSize());
    String source = appDetailInfo.getAppDetailMarket();
    List<Pair<String, String>> metaDatas = new ArrayList<Pair<String,String>>();
    // The rows go in this order: update time and type only when they are non-empty, while version,
    // size and source are always added, even when their value is null.
    if(!TextUtils.isEmpty(lastUpdate)) 
      metaDatas.add(new Pair<String, String>(getString(R.string.ebook_update_time), lastUpdate));
    metaDatas.add(new Pair<String, String>(getString(R.string.meta_version_code), versionName));
    if (!TextUtils.isEmpty(type)) metaDatas.add(new Pair<String, String>(getString(R.string.meta_app_type), type));
    metaDatas.add(new Pair<String, String>(getString(R.string.clean_file_szie), size));
    metaDatas.add(new Pair<String, String>(getString(R.string.meta_source), source));
    metaContainer.setData(metaDatas);
  }
 
  
}
