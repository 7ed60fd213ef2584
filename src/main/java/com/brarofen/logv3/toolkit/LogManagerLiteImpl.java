/*
 * Tracks navigation through Android views and turns page shows, card shows, clicks, consumption,
 * task, crash, activity and launch calls into LogReportEvent records passed to the inherited
 * reporter. Page identity comes from uri tags read off views: getCurrentPageInfo searches a window
 * breadth-first for the first tagged node, and LogPageUriBuilder joins segments, query params and
 * anchors into a full and a normalized uri. The fields form a chain that all calls share. Each
 * page show with a new uri moves currentPage into fromPage, each click becomes referClick, and
 * updateFromClickPackage copies referClick into fromClick when the uri changes. Every public
 * method that writes these fields first calls checkUIThread, and pushPopupWindow and
 * popPopupWindow save and restore one level of page state around a popup.
 */
package com.brarofen.logv3.toolkit;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brarofen.logv3.LogConfiguration;
import com.brarofen.logv3.model.packages.ApplicationActiveEvent;
import com.brarofen.logv3.model.packages.ApplicationCrashEvent;
import com.brarofen.logv3.model.packages.ApplicationStartEvent;
import com.brarofen.logv3.model.packages.ClickEvent;
import com.brarofen.logv3.model.packages.ConsumptionEvent;
import com.brarofen.logv3.model.packages.EventPackage;
import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.model.packages.LogReportEvent;
import com.brarofen.logv3.model.packages.ShowEvent;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds on LogManager, whose tag getters and reporter are used throughout; the constructor only
 * passes its arguments to the superclass.
 */
class LogManagerLiteImpl extends LogManager {

  /**
   * Last click logged by logClick; it becomes the refer_click of the next event and is the source
   * that updateFromClickPackage copies into fromClick.
   */
  private ViewLogPackage referClick;
  /**
   * Click that led into the current page: set from referClick when the page uri changes, cleared
   * when there was no click, and reset to null on a NEW launch.
   */
  private ViewLogPackage fromClick;
  /**
   * Page shown before currentPage, rebuilt from the old currentPage each time the page uri
   * changes.
   */
  private ViewLogPackage fromPage;
  /**
   * Page last reported as shown; its url is compared with each new page, so repeated shows of the
   * same uri send no event.
   */
  private ViewLogPackage currentPage;
  /**
   * Page saved by pushPopupWindow and put back by popPopupWindow; non-null means a popup is open,
   * which blocks further pushes.
   */
  private ViewLogPackage pushbackPage;

  /**
   * Uri parts of the current page; getPageUri requires it non-null, and getViewUri uses it as the
   * prefix of view uris when no other info is given.
   */
  private PageUriInfo currentPageInfo;
  /**
   * currentPageInfo as it was before the popup, restored together with pushbackPage.
   */
  private PageUriInfo pushbackPageInfo;
  
  LogManagerLiteImpl(Context context, LogConfiguration configuration) {
    super(context, configuration);
  }

  @Override
  public void logPageShow(Context context) {
    // Only an Activity has a window to traverse; any other Context is ignored, without even the UI
    // thread check. Starting from the decor view with traversal lets getCurrentPageInfo find the
    // tagged page anywhere in the window.
    if (context instanceof Activity){
      checkUIThread();
      View view = ((Activity)context).getWindow().getDecorView();
      logPageShow(view, true);
    }
  }
  
  @Override
  public void logPageShow(View view) {
    checkUIThread();
    // Without traversal only the given view's own tags count, so the view itself must carry a uri
    // segment or anchor.
    logPageShow(view, false);
  }

  @Override
  public void updateCurrentPage(View view){
    checkUIThread();
    setViewPackageTag(view, ViewLogPackage.Element.PAGE, null, null);
    currentPageInfo = getCurrentPageInfo(view);
    if(currentPageInfo != null){
      ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, true, null);
      // A page needs a non-empty url; an equal url keeps fromPage and fromClick as they are.
      if (viewLogPackageBuilder.url_package != null && 
          !TextUtils.isEmpty(viewLogPackageBuilder.url_package.url)){
        if (currentPage == null || currentPage.url_package == null 
            || currentPage.url_package.url == null || !currentPage.url_package.url.equals(viewLogPackageBuilder.url_package.url)) {
          // update from_click package
          updateFromClickPackage(viewLogPackageBuilder.url_package.url);
          // fromClick is updated while referClick still holds the last click, and fromPage is
          // taken from currentPage before currentPage is overwritten; reversing either order would
          // lose the previous value.
          fromPage = new ViewLogPackage.Builder(currentPage).build();
          // update current page
          currentPage = viewLogPackageBuilder.build();
        }
      }
    }
  }

  @Override
  public void logCardShow(View view) {
    checkUIThread();
    // Any RuntimeException thrown in this block is printed and the card event is not reported;
    // checkUIThread sits outside it, so a call from the wrong thread still throws to the caller.
    try {
      ViewUtils.checkAttachedToDecorView(view);
      // With isPage false the card uri is currentPageInfo's parts followed by the card view's own
      // tags.
      ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, false, null);
      
      LogReportEvent.Builder builder = new LogReportEvent.Builder();
      EventPackage.Builder eventBuilder = new EventPackage.Builder();
      ShowEvent.Builder showBuilder  = new ShowEvent.Builder();

      // The context chain (from_page, refer_click, from_click) is read from the shared fields; a
      // card show never changes it.
      showBuilder.type(ShowEvent.Type.CARD).view(viewLogPackageBuilder.build()).from_page(new ViewLogPackage.Builder(fromPage).build()).
      refer_click(new ViewLogPackage.Builder(referClick).build()).from_click(new ViewLogPackage.Builder(fromClick).build());
      eventBuilder.show_event(showBuilder.build());
      builder.event_package(eventBuilder.build());
      
      ExtraPackage.Builder extraBuilder = getLogExtraPackageBuilder(view);
      builder.extra_package(extraBuilder.build());
      
      reporter.onEvent(builder.real_time(true));
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void logCardShow(View page, View view) {
    checkUIThread();
    // The search starts from page's root view, not from page itself; when no node there has a uri
    // segment or anchor, nothing is logged.
    PageUriInfo pageUriInfo = getCurrentPageInfo(page);
    if (pageUriInfo != null){
      try {
        ViewUtils.checkAttachedToDecorView(view);
        // The card uri uses the found page info instead of currentPageInfo, so a card can be
        // logged against a page other than the current one.
        ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, false, pageUriInfo);
        
        LogReportEvent.Builder builder = new LogReportEvent.Builder();
        EventPackage.Builder eventBuilder = new EventPackage.Builder();
        ShowEvent.Builder showBuilder  = new ShowEvent.Builder();

        showBuilder.type(ShowEvent.Type.CARD).view(viewLogPackageBuilder.build()).from_page(new ViewLogPackage.Builder(fromPage).build()).
        refer_click(new ViewLogPackage.Builder(referClick).build()).from_click(new ViewLogPackage.Builder(fromClick).build());
        eventBuilder.show_event(showBuilder.build());
        builder.event_package(eventBuilder.build());
        
        ExtraPackage.Builder extraBuilder = getLogExtraPackageBuilder(view);
        builder.extra_package(extraBuilder.build());
        
        reporter.onEvent(builder.real_time(true));
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void logClick(View view) {
    checkUIThread();
    try{
      ViewUtils.checkAttachedToDecorView(view);
      ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, false, null);
      
      LogReportEvent.Builder builder = new LogReportEvent.Builder();
      EventPackage.Builder eventBuilder = new EventPackage.Builder();
      ClickEvent.Builder clickBuilder = new ClickEvent.Builder();
      // Runs before referClick is replaced, so fromClick is judged against the previous click: a
      // previous click at 'home/list' followed by a click at 'home/detail' copies the old click
      // into fromClick, while 'home#a' then 'home#b' leaves it unchanged.
      updateFromClickPackage(viewLogPackageBuilder.url_package.url);
      // The event carries the click before this one as refer_click; only afterwards does
      // referClick become this click, ready for the next event.
      clickBuilder.click(viewLogPackageBuilder.build()).refer_click(new ViewLogPackage.Builder(referClick).build()).from_click(new ViewLogPackage.Builder(fromClick).build());
      referClick = viewLogPackageBuilder.build();
      eventBuilder.click_event(clickBuilder.build());
      builder.event_package(eventBuilder.build());
      
      ExtraPackage.Builder extraBuilder = getLogExtraPackageBuilder(view);
      builder.extra_package(extraBuilder.build());
      
      reporter.onEvent(builder.real_time(true));
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void logClick(View page, View view) {
    checkUIThread();
    PageUriInfo pageUriInfo = getCurrentPageInfo(page);
    if (pageUriInfo != null){
      try {
        ViewUtils.checkAttachedToDecorView(view);
        ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, false, pageUriInfo);
        
        LogReportEvent.Builder builder = new LogReportEvent.Builder();
        EventPackage.Builder eventBuilder = new EventPackage.Builder();
        ClickEvent.Builder clickBuilder = new ClickEvent.Builder();
        // Same ordering as logClick(View): fromClick and the outgoing refer_click both use the
        // previous click before referClick moves to this one.
        updateFromClickPackage(viewLogPackageBuilder.url_package.url);
        clickBuilder.click(viewLogPackageBuilder.build()).refer_click(new ViewLogPackage.Builder(referClick).build()).from_click(new ViewLogPackage.Builder(fromClick).build());
        referClick = viewLogPackageBuilder.build();
        eventBuilder.click_event(clickBuilder.build());
        builder.event_package(eventBuilder.build());
        
        ExtraPackage.Builder extraBuilder = getLogExtraPackageBuilder(view);
        builder.extra_package(extraBuilder.build());
        
        reporter.onEvent(builder.real_time(true));
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public void logConsumptionEvent(
          ConsumptionEvent.Builder consumptionBuilder, ExtraPackage.Builder extraPackageBuilder) {
    // Attaches the shared currentPage and fromPage as they stand; this method has no UI thread
    // check and changes no fields.
    consumptionBuilder.view(currentPage).from_page(fromPage);
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    eventBuilder.consumption_event(consumptionBuilder.build());
    builder.event_package(eventBuilder.build());
    builder.extra_package(extraPackageBuilder.build());
    reporter.onEvent(builder.real_time(true));
  }
  
  @Override
  public void logConsumptionEvent(
          ConsumptionEvent.Builder consumptionBuilder, ExtraPackage.Builder extraPackageBuilder, ViewLogPackage page) {
    // Uses the caller's page in place of currentPage while keeping the shared fromPage.
    consumptionBuilder.view(page).from_page(fromPage);
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    eventBuilder.consumption_event(consumptionBuilder.build());
    builder.event_package(eventBuilder.build());
    builder.extra_package(extraPackageBuilder.build());
    reporter.onEvent(builder.real_time(true));
  }
  
  @Override
  public void logTaskEvent(TaskEvent.Builder taskEventBuilder,
      ExtraPackage.Builder extraPackageBuilder) {
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    eventBuilder.task_event(taskEventBuilder.build());
    builder.event_package(eventBuilder.build());
    builder.extra_package(extraPackageBuilder.build());
    // Along with ANR crashes, the only event here flagged real_time false.
    reporter.onEvent(builder.real_time(false));
  }

  @Override
  public void logApplicationCrash(ApplicationCrashEvent.Type type, String crashMessage) {
    ApplicationCrashEvent.Builder crashEventBuilder = new ApplicationCrashEvent.Builder();
    // Only the device package goes into the extra package, unlike view events, which use
    // getLogExtraPackageBuilder.
    crashEventBuilder.detail(crashMessage).type(type);
    crashEventBuilder.view(currentPage);
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    eventBuilder.crash_event(crashEventBuilder.build());
    builder.event_package(eventBuilder.build());
    ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
    extraBuilder.device_package(reporter.getDevicePackage());
    builder.extra_package(extraBuilder.build());

    // ANR reports go through the ordinary onEvent path; every other crash type is passed to
    // onEventSync, with no real_time flag set on the builder.
    if (type == ApplicationCrashEvent.Type.ANR) {
      reporter.onEvent(builder.real_time(false));
    } else {
      reporter.onEventSync(builder);
    }
  }

  @Override
  public void logActive() {
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    // An empty ApplicationActiveEvent; the record carries only its event type and the device
    // package.
    eventBuilder.active_event(new ApplicationActiveEvent.Builder().build());
    builder.event_package(eventBuilder.build());
    ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
    extraBuilder.device_package(reporter.getDevicePackage());
    builder.extra_package(extraBuilder.build());
    reporter.onEvent(builder.real_time(true));
  }
  
  @Override
  public void logLaunch(LaunchSourcePackage source,
      ApplicationStartEvent event) {
    checkUIThread();
    
    // A NEW start wipes the click chain and the current page, so no context from before the launch
    // carries over; fromPage is cleared here because clearCurrentPage leaves it alone.
    if (event.reason == ApplicationStartEvent.Reason.NEW){
      referClick = null;
      fromClick = null;
      fromPage = null;
      clearCurrentPage();
    }
    
    // RESTART keeps the existing launch source; every other reason replaces it with source.
    if (event.reason != ApplicationStartEvent.Reason.RESTART){
      reporter.updateLaunchSource(source);
    }
    
    LogReportEvent.Builder builder = new LogReportEvent.Builder();
    EventPackage.Builder eventBuilder = new EventPackage.Builder();
    eventBuilder.start_event(event);
    builder.event_package(eventBuilder.build());
    ExtraPackage.Builder extraBuilder = new ExtraPackage.Builder();
    // The extra package is sent empty.
    builder.extra_package(extraBuilder.build());
    reporter.onEvent(builder.real_time(true));
  }

  /**
   * show a popupWindow
   * @param view popup view
   */
  @Override
  public void pushPopupWindow(View view){
    checkUIThread();
    // Only one level is kept: while a popup is saved, another push does nothing, so a nested popup
    // is not logged as a page.
    if(pushbackPage == null){
      // The references are kept first because logPageShow overwrites currentPage and
      // currentPageInfo.
      ViewLogPackage page = currentPage;
      PageUriInfo pageInfo = currentPageInfo;
      // Traversal starts from the popup view's root, so the popup's own window is searched for its
      // page tags.
      if(logPageShow(view, true)){
        pushbackPage = page;
        pushbackPageInfo = pageInfo;
      } else {
        // On failure logPageShow has left currentPage alone but has replaced currentPageInfo, so
        // only that is put back.
        currentPageInfo = pageInfo;
      }
    }
  }
  
  /**
   * dismiss a popupWindow
   * using pushbackPage and pushbackPageInfo
   */
  @Override
  public void popPopupWindow(){
    checkUIThread();
    // Only the current page and its info return; fromPage, fromClick and referClick keep the
    // values set while the popup was shown.
    if(pushbackPage != null){
      currentPage = pushbackPage;
      currentPageInfo = pushbackPageInfo;
      
      pushbackPage = null;
      pushbackPageInfo = null;
    }
  }
  
  /**
   * clear current page and information for page uri
   */
  @Override
  public void clearCurrentPage(){
    // fromPage, referClick and fromClick are untouched, so the next page show still sees the last
    // click; with currentPage null, that show always counts as a uri change.
    checkUIThread();
    currentPageInfo = null;
    currentPage = null;
  }
  
  @Override
  public ViewLogPackage buildPageViewLogPackage(View page){
    ViewLogPackage vlp = null;
    if (page != null) {
      LogPageUriBuilder pageUriBuilder = new LogPageUriBuilder();
      UrlPackage.Builder urlBuilder = new UrlPackage.Builder();
      PageUriInfo info = new PageUriInfo();
      
      info.vertical = getPageVerticalTag(page);
      info.logPageUriSegment = getPageUriTag(page);
      info.logPageUriAnchor = getPageUriAnchorTag(page);
      info.logPageUriParams = getPageUriParamsTag(page);
      if (info.logPageUriSegment != null || info.logPageUriAnchor != null){
        if (info.logPageUriSegment != null
            && !TextUtils.isEmpty(info.logPageUriSegment.getUriSegment())) {
          pageUriBuilder.addUriSegment(info.logPageUriSegment);
        }
        if (!TextUtils.isEmpty(info.logPageUriAnchor)) {
          pageUriBuilder.addAnchor(info.logPageUriAnchor);
        }
        if (info.logPageUriParams != null) {
          pageUriBuilder.addParams(info.logPageUriParams);
        }
        if (info.vertical != null) {
          urlBuilder.vertical(info.vertical);
        }
        // The vertical is set on urlBuilder directly, since LogPageUriBuilder carries only
        // segments, params and anchors.
        LogPageUri pageUri = pageUriBuilder.build();

        String module = getModuleTag(page);
        ViewPackage viewPackage = getViewPackageTag(page);
        ViewLogPackage.IndexPackage indexPackage  = getLogIndexPackageTag(page);

        ViewLogPackage.Builder viewLogBuilder = new ViewLogPackage.Builder();

        if (viewPackage != null) {
          viewLogBuilder.module(module).name(viewPackage.name).action(viewPackage.action).
          element(viewPackage.element).value(viewPackage.value).
          url_package(urlBuilder.url(pageUri.uri).normalized_url(pageUri.normalizedUri).build());
          if (indexPackage != null) {
            viewLogBuilder.index(indexPackage);
          }
          vlp = viewLogBuilder.build();
        }
      }
    }
    return vlp;
  }
  
  private static void checkUIThread() {
    // myLooper is null on a thread without a looper, so such a thread also fails this check.
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("Must be called in UI thread.");
    }
  }
  
  /**
   * log page show when a page shown.
   * 
   * @param view page view
   * @param isTraversal whether we need to do traversal to compute current page uri info
   * @return whether log page show succeed
   */
  private boolean logPageShow(View view, boolean isTraversal) {
    boolean result = false;
    // The view is marked as a PAGE element through setViewPackageTag before createLogBuilder reads
    // getViewPackageTag from it.
    setViewPackageTag(view, ViewLogPackage.Element.PAGE, null, null);
    // get page uri by traversal
    if (isTraversal){
      // currentPageInfo is overwritten here, possibly with null, whether or not an event is sent
      // below.
      currentPageInfo = getCurrentPageInfo(view);
    } else {
      // get page uri
      currentPageInfo = new PageUriInfo();
      currentPageInfo.vertical = getPageVerticalTag(view);
      currentPageInfo.logPageUriSegment = getPageUriTag(view);
      currentPageInfo.logPageUriAnchor = getPageUriAnchorTag(view);
      currentPageInfo.logPageUriParams = getPageUriParamsTag(view);
      
      // Params or a vertical alone do not make a page; without a segment or anchor there is no
      // page info.
      if (currentPageInfo.logPageUriSegment == null && currentPageInfo.logPageUriAnchor == null){
        currentPageInfo = null;
      }
    }
    
    if (currentPageInfo != null){
      ViewLogPackage.Builder viewLogPackageBuilder = createLogBuilder(view, true, null);
      
      LogReportEvent.Builder builder = new LogReportEvent.Builder();
      EventPackage.Builder eventBuilder = new EventPackage.Builder();
      ShowEvent.Builder showBuilder  = new ShowEvent.Builder();
      
      // Returns false with no event when the url is empty or equals currentPage's url. Anchors
      // count here: going from 'home#a' to 'home#b' sends a page show and moves fromPage, yet
      // updateFromClickPackage keeps fromClick because it ignores anchors.
      if ( viewLogPackageBuilder.url_package != null &&
          !TextUtils.isEmpty(viewLogPackageBuilder.url_package.url)){
        // compare page uri
        if (currentPage == null || currentPage.url_package == null 
            || currentPage.url_package.url == null || !currentPage.url_package.url.equals(viewLogPackageBuilder.url_package.url)) {
          // update from_click package
          updateFromClickPackage(viewLogPackageBuilder.url_package.url);
          // fromPage must be taken before currentPage is replaced on the next line, or it would
          // hold the new page.
          fromPage = new ViewLogPackage.Builder(currentPage).build();
          // update current page
          currentPage = viewLogPackageBuilder.build();
          // send page show event
          showBuilder.type(ShowEvent.Type.PAGE).view(viewLogPackageBuilder.build()).from_page(new ViewLogPackage.Builder(fromPage).build()).
          refer_click(new ViewLogPackage.Builder(referClick).build()).from_click(new ViewLogPackage.Builder(fromClick).build());
          eventBuilder.show_event(showBuilder.build());
          builder.event_package(eventBuilder.build());
          
          ExtraPackage.Builder extraBuilder = getLogExtraPackageBuilder(view);
          builder.extra_package(extraBuilder.build());
          
          reporter.onEvent(builder.real_time(true));
          Log.d("LogManager", "[Page Show] " + viewLogPackageBuilder.url_package.url);
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * build a view log package builder from the tags of the view
   *
   * @param view view to log
   * @param isPage whether to use the current page uri instead of the view uri
   * @param info page uri info for the view uri, current page info if null
   * @return the filled builder
   */
  private ViewLogPackage.Builder createLogBuilder(View view, boolean isPage, PageUriInfo info) {
    // Requires getViewPackageTag to return a view package for view, since its fields are read
    // without a check.
    String module = getModuleTag(view);
    ViewPackage viewPackage = getViewPackageTag(view);
    ViewLogPackage.IndexPackage indexPackage  = getLogIndexPackageTag(view);
    
    ViewLogPackage.Builder viewLogBuilder = new ViewLogPackage.Builder();   
    // With isPage true the url comes only from currentPageInfo, which must then be non-null; with
    // false, getViewUri combines page info with the view's own tags.
    viewLogBuilder.module(module).
    name(viewPackage.name).
    action(viewPackage.action).
    element(viewPackage.element).
    value(viewPackage.value).
    url_package(isPage ? getPageUri(view) : getViewUri(view, info));
    if (indexPackage != null){
      viewLogBuilder.index(indexPackage);
    }
    return viewLogBuilder;
  }

  /**
   * using referClick to update fromClick
   * @param currentPageUri current page uri
   */
  private void updateFromClickPackage(String currentPageUri){
    // No previous click clears fromClick, so a page reached without clicking records no
    // from_click.
    if (referClick == null){
      fromClick = null;
    } else if ((currentPageUri == null) && (referClick.url_package.url == null)) {
      //both of the current page and referclick's page can not get the uri,so do nothing
    } else if (currentPageUri == null || referClick.url_package.url == null) {
      // When exactly one uri is missing they cannot be compared, so the click is treated as
      // leading to a new page.
      fromClick = new ViewLogPackage.Builder(referClick).build();
    } else {
      // Uris that differ only after the first '#' count as the same page: 'list#a' against
      // 'list#b' keeps fromClick, while 'list' against 'detail' copies referClick into it.
      // Identical uris also leave fromClick unchanged.
      if (!currentPageUri.equals(referClick.url_package.url)){
        String currentUriWithoutAnchor = currentPageUri.split("#")[0];
        String referUriWithoutAnchor = referClick.url_package.url.split("#")[0];
        if (!TextUtils.equals(currentUriWithoutAnchor,referUriWithoutAnchor)){
          fromClick = new ViewLogPackage.Builder(referClick).build();
        }
      }
    }
  }
  
  /**
   * Collects segments, anchors and query params, then renders a full uri and a normalized one that
   * leaves out the params.
   */
  private static class LogPageUriBuilder {

    private static final String ENCODING_UTF_8 = "utf-8";

    private final List<UriSegment> uriSegmentList = new LinkedList<UriSegment>();
    private final List<String> anchorList = new LinkedList<String>();
    private final List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();

    private LogPageUriBuilder addUriSegment(UriSegment uriSegment) {
      uriSegmentList.add(uriSegment);
      return this;
    }

    private LogPageUriBuilder addAnchor(String anchor) {
      anchorList.add(anchor);
      return this;
    }

    private LogPageUriBuilder addParams(List<BasicNameValuePair> params) {
      paramList.addAll(params);
      return this;
    }

    private LogPageUri build() {
      StringBuilder uriBuilder = new StringBuilder();
      StringBuilder uriNormalizeBuilder = new StringBuilder();
      if(!uriSegmentList.isEmpty()) {
        // The path is written only when the last segment reports isNode; otherwise both uris get
        // no path and hold only params and anchors. Segments are joined by their string forms with
        // '/'.
        if (uriSegmentList.get(uriSegmentList.size() - 1).isNode()){
          String uri = TextUtils.join("/", uriSegmentList);
          uriBuilder.append(uri);
          uriNormalizeBuilder.append(uri);
        }
      }

      // Params go only into the full uri, form-encoded as UTF-8 name=value pairs joined by '&'.
      // For example, segments A and B, param q='x y' and anchor 'tab' give 'A/B?q=x+y#tab' and the
      // normalized 'A/B#tab'.
      if (!paramList.isEmpty()) {
        uriBuilder.append('?');
        uriBuilder.append(URLEncodedUtils.format(paramList, ENCODING_UTF_8));
      }

      // Several anchors are joined by '#', so anchors 'a' and 'b' end the uri in '#a#b'.
      if(!anchorList.isEmpty()) {
        String anchors = TextUtils.join("#", anchorList);
        uriBuilder.append('#').append(anchors);
        uriNormalizeBuilder.append('#').append(anchors);
      }

      return new LogPageUri(uriBuilder.toString(), uriNormalizeBuilder.toString());
    }
  }

  /**
   * Uri parts of one tagged node; the vertical is kept apart because it goes to UrlPackage and not
   * into the uri text.
   */
  private class PageUriInfo {
    private UrlPackage.Vertical vertical;
    private UriSegment logPageUriSegment;
    private String logPageUriAnchor;
    private List<BasicNameValuePair> logPageUriParams;
  }

  /**
   * Builds the page url from currentPageInfo's parts; an empty segment or anchor is skipped, so it
   * adds no '/' or '#'.
   */
  private UrlPackage getPageUri(View view) {

    LogPageUriBuilder pageUriBuilder = new LogPageUriBuilder();
    
    UrlPackage.Builder urlBuilder = new UrlPackage.Builder();
    if (currentPageInfo.logPageUriSegment != null && !TextUtils.isEmpty(currentPageInfo.logPageUriSegment.getUriSegment())) {
      pageUriBuilder.addUriSegment(currentPageInfo.logPageUriSegment);
    }
    if (!TextUtils.isEmpty(currentPageInfo.logPageUriAnchor)) {
      pageUriBuilder.addAnchor(currentPageInfo.logPageUriAnchor);
    }
    if (currentPageInfo.logPageUriParams != null) {
      pageUriBuilder.addParams(currentPageInfo.logPageUriParams);
    }
    if (currentPageInfo.vertical != null) {
      urlBuilder.vertical(currentPageInfo.vertical);
    }
    LogPageUri pageUri = pageUriBuilder.build();
    return urlBuilder.url(pageUri.uri).normalized_url(pageUri.normalizedUri).build();
    
  }

  private UrlPackage getViewUri(View view, PageUriInfo info) {
    // to store page uri
    PageUriInfo viewInfo = (info == null) ? currentPageInfo : info;
    LogPageUriBuilder pageUriBuilder = new LogPageUriBuilder();

    UrlPackage.Builder urlBuilder = new UrlPackage.Builder();
    
    if (viewInfo != null) {

      if (viewInfo.logPageUriSegment != null && !TextUtils.isEmpty(viewInfo.logPageUriSegment.getUriSegment())) {
        pageUriBuilder.addUriSegment(viewInfo.logPageUriSegment);
      }
      if (!TextUtils.isEmpty(viewInfo.logPageUriAnchor)) {
        pageUriBuilder.addAnchor(viewInfo.logPageUriAnchor);
      }
      if (viewInfo.logPageUriParams != null) {
        pageUriBuilder.addParams(viewInfo.logPageUriParams);
      }
      if (viewInfo.vertical != null) {
        urlBuilder.vertical(viewInfo.vertical);
      }
    }
    // append the view's own uri parts
    getUriOfOneNode(view, pageUriBuilder, urlBuilder);

    LogPageUri pageUri = pageUriBuilder.build();
    return urlBuilder.url(pageUri.uri).normalized_url(pageUri.normalizedUri).build();
  }

  /**
   * add the uri tags of a single view to the builders
   * 
   * @param view current view
   * @param builder an instance of LogPageUriBuilder
   * @param urlBuilder an instance of UrlPackage.Builder
   */
  private void getUriOfOneNode(View view, LogPageUriBuilder builder, UrlPackage.Builder urlBuilder) {

    // Reads the view's own tags only, not those of its parents or children; null or empty parts
    // are skipped.
    UrlPackage.Vertical vertical = LogManager.getPageVerticalTag(view);
    UriSegment pageUri = LogManager.getPageUriTag(view);
    String pageUriAnchor = LogManager.getPageUriAnchorTag(view);
    List<BasicNameValuePair> paramsList = getPageUriParamsTag(view);

    if (pageUri != null && !TextUtils.isEmpty(pageUri.getUriSegment())) {
      builder.addUriSegment(pageUri);
    }
    if (!TextUtils.isEmpty(pageUriAnchor)) {
      builder.addAnchor(pageUriAnchor);
    }
    if (paramsList != null) {
      builder.addParams(paramsList);
    }
    if (vertical != null) {
      urlBuilder.vertical(vertical);
    }
  }

  /**
   * get the page uri info of the first tagged node below the root view
   * 
   * @param view any view of the window
   * @return url info and vertical, or null if none found
   */
  private PageUriInfo getCurrentPageInfo(View view) {
    // Starting from the root view means any view of the window finds the same page. The first node
    // in breadth-first order with a segment or anchor wins, and the result is null when none has
    // either.
    View rootView = view.getRootView();
    List<View> viewList = new LinkedList<View>();
    viewList.add(rootView);
    PageUriInfo info = null;
    while (!viewList.isEmpty()) {
      // use breadth-first search
      View currView = viewList.remove(0);

      // get children views
      addChildViews(currView, viewList);

      // find the node match our requirement and get information
      UrlPackage.Vertical vertical = LogManager.getPageVerticalTag(currView);
      UriSegment pageUri = LogManager.getPageUriTag(currView);
      String pageUriAnchor = LogManager.getPageUriAnchorTag(currView);
      List<BasicNameValuePair> paramsList = getPageUriParamsTag(currView);
      
      // Params or a vertical without a segment or anchor do not stop the search.
      if (pageUri != null || pageUriAnchor != null) {
        info = new PageUriInfo();
        info.vertical = vertical;
        info.logPageUriAnchor = pageUriAnchor;
        info.logPageUriSegment = pageUri;
        info.logPageUriParams = paramsList;
        break;
      }
    }
    return info;
  }


  /**
   * Decides which children the page search visits next.
   */
  protected static void addChildViews(View currView, List<View> viewList) {
    if (currView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) currView;
      // Only the ViewPager's current child is searched, so other pages of the pager are skipped;
      // that child is added without the isForbiddenPageShow filter.
      if (viewGroup instanceof ViewPager) {
        //if ViewPager,just add current page.
        View currentChild = ViewUtils.findCurrentChildView((ViewPager)viewGroup);
        if (currentChild != null){
          viewList.add(currentChild);
        }
      } else if (viewGroup instanceof FrameLayout && viewGroup.getId() == android.R.id.content) {
        //if android.R.id.content, add last child view. 
        if (viewGroup.getChildCount() > 0) {
          // In a FrameLayout the last child is drawn over the others, so only the topmost content
          // view is searched.
          viewList.add(viewGroup.getChildAt(viewGroup.getChildCount() - 1));
        }
      } else {
        // add all the child to the list
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          View child = viewGroup.getChildAt(i);
          // A child for which isForbiddenPageShow returns true is skipped together with its whole
          // subtree.
          if (!LogManager.isForbiddenPageShow(child))
            viewList.add(child);
        }
      }
    }
  }

}
