/*
 * Shows an app's detail page: it reads AppDetailPageParams from the "extra_page_params" extra,
 * loads the package's AppDetailInfo on a background AsyncTask, writes the result back into the
 * params and the intent, and then puts an AppDetailTabHostFragment over the content. It also
 * finishes the comment flow: a result for request 200 carries a MockComment that is sent through
 * CaptchaManager with an AppCommenter, and on success a CommentJson built from it and the
 * signed-in account is given to every fragment that implements CommentJsonReceiver.
 */
package com.brarofen.ripple.av.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.appmanager.AppManager;
import com.brarofen.entities.app.AppDetailInfo;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.activity.swipe_back.SwipeBackActivity;
import com.brarofen.ripple.av.controller.AppCommenter;
import com.brarofen.ripple.av.fragment.AppDetailTabHostFragment;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.ripple.av.model.CommentJson;
import com.brarofen.ripple.av.model.CommentSummary;
import com.brarofen.ripple.util.ExceptionUtil;
import com.brarofen.ripple.view.Snackbar;
import com.brarofen.rpc.http.exception.HttpException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import core.CommentJsonReceiver;
import internal.ActivityIntentHelper;
import internal.CaptchaManager;
import internal.GetAppDetailDelegate;

public class NewAppDetailActivity extends SwipeBackActivity {

  private AppDetailPageParams pageParams;
  private AppDetailTabHostFragment tabHostFragment;
  private ViewGroup container;

  /**
   * Success builds and dispatches the local copy of the comment through submitComment; failure
   * only shows a short toast.
   */
  private final AppCommenter.CommentListener commentListener = new AppCommenter.CommentListener() {
    @Override
    public void onCommentSuccess() {
      submitComment();
    }

    @Override
    public void onCommentFailed() {
      Toast.makeText(NewAppDetailActivity.this, R.string.av_comment_failed, Toast.LENGTH_SHORT)
          .show();
    }
  };

  /**
   * Set in onActivityResult before the commenter is submitted; submitComment reads it and needs it
   * non-null.
   */
  private SendCommentActivity.MockComment mockComment;
  /**
   * Read only through getOldComment; it is replaced on every OK result for request 200, with null
   * if the extra is absent.
   */
  private CommentSummary oldComment;

  public static void submitCommentFor(NewAppDetailActivity activity) {
    activity.submitComment();
  }

  public static CommentSummary getOldComment(NewAppDetailActivity activity) {
    return activity.oldComment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentView());
    handleIntent(getIntent());
  }

  private void submitComment() {
    CommentJson comment = new CommentJson();

    if (!TextUtils.isEmpty(mockComment.comment)) {
      comment.setContent(mockComment.comment);
    }

    // valueOf throws for a name that is not an Enjoy constant; any constant other than YES and NO
    // leaves enjoy null.
    AppCommenter.Enjoy action = AppCommenter.Enjoy.valueOf(mockComment.enjoy);
    Boolean enjoy = null;
    switch (action) {
      case YES:
        enjoy = true;
        break;
      case NO:
        enjoy = false;
        break;
    }
    comment.setEnjoy(enjoy);


    // Each account field is copied only when non-empty, so a signed-out user gives a comment
    // without author, name or avatar.
    String uid = AccountConfig.getWDJUid();
    if (!TextUtils.isEmpty(uid)) {
      comment.setAuthorId(uid);
    }
    String userName = AccountConfig.getWDJNickName();
    if (!TextUtils.isEmpty(userName)) {
      comment.setAuthorName(userName);
    }

    String userImage = AccountConfig.getWDJAvatar();
    if (!TextUtils.isEmpty(userImage)) {
      comment.setAvatar(userImage);
    }

    // Calendar months start at 0, hence the +1; no field is zero-padded, so month 3 and day 5
    // appear as "3" and "5".
    Calendar now = Calendar.getInstance();
    String dateStr = now.get(Calendar.YEAR) + "-"
        + (now.get(Calendar.MONTH) + 1) + "-"
        + now.get(Calendar.DAY_OF_MONTH);
    comment.setDate(dateStr);

    dispatchComment(comment);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  public void dispatchComment(CommentJson comment) {
    // Every attached fragment that implements CommentJsonReceiver gets the same CommentJson
    // instance.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof CommentJsonReceiver) {
        ((CommentJsonReceiver) fragment).dispatchCommentJson(comment);
      }
    }
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    // Stored so that later getIntent calls in showTabHost and onDetailLoaded see the newest
    // intent.
    setIntent(intent);
    ActivityIntentHelper.initialize(this, intent);
    String tabId = intent.getStringExtra("p4_tab_id");
    // On first creation the tab host does not exist yet, so a tab id is applied here only when a
    // new intent reaches an already loaded page.
    if (!TextUtils.isEmpty(tabId) && tabHostFragment != null) {
      tabHostFragment.selectTab(tabId, null);
    }

    pageParams = (AppDetailPageParams) intent.getSerializableExtra("extra_page_params");
    // Without page params nothing can be loaded, so the activity closes.
    if (pageParams == null) {
      finish();
      return;
    }
    // Both flags are read again from each intent and default to false when absent.
    pageParams.autoUpgrade = intent.getBooleanExtra("phoenix.intent.extra.AUTO_UPGRADE", false);
    pageParams.autoDownload = intent.getBooleanExtra("phoenix.intent.extra.AUTO_DOWNLOAD", false);
    loadAppDetail();
  }

  public View getContentView() {
    // Created once and reused, so repeated calls return the same full-size FrameLayout.
    if (container == null) {
      container = new FrameLayout(this);
      container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    return container;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public void showTabHost() {
    // Built once; its arguments are the intent extras at that moment, so later loads reuse the
    // fragment without new arguments.
    if (tabHostFragment == null) {
      tabHostFragment = new AppDetailTabHostFragment();
      tabHostFragment.setArguments(getIntent().getExtras());
    }
    if (ActivityIntentHelper.isAlive(this)) {
      // Called from an AsyncTask callback that can arrive after the state is saved;
      // commitAllowingStateLoss does not throw then, and the isAlive check skips the transaction
      // otherwise.
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tabHostFragment).commitAllowingStateLoss();
    }
  }

  private void loadAppDetail() {
    // Every call starts a separate task, including each retry from the error snackbar.
    new DetailLoadTask().execute();

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Canceled or failed results are ignored, and only request code 200 is handled.
    if (resultCode != RESULT_OK) {
      return;
    }

    if (requestCode == 200) {
      SendCommentActivity.MockComment mockComment = (SendCommentActivity.MockComment) data.getSerializableExtra("KEY_MOCK_COMMENT");
      if (mockComment != null) {
        this.mockComment = mockComment;
        AppCommenter commenter = new AppCommenter();

        commenter.setComment(mockComment.comment).setEnjoy(AppCommenter.Enjoy.valueOf(mockComment.enjoy)).setPackageName(mockComment.packageName).setVersionCode(mockComment.versionCode)
            .setListener(commentListener);
        CaptchaManager.getInstance().submit(commenter);
      }
      oldComment = (CommentSummary) data.getSerializableExtra("KEY_OLD_COMMENT");
    }
  }

  class DetailLoadTask extends AsyncTask<Void, Void, AppDetailInfo> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
     * visible on the main thread before onPostExecute runs.
     */
    private Throwable error = null;

    private DetailLoadTask() {
    }

    @Override
    protected AppDetailInfo doInBackground(Void... voids) {
      return loadDetail();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(AppDetailInfo appDetailInfo) {
      onDetailLoaded(appDetailInfo);
    }

    protected AppDetailInfo loadDetail(Void... voids) {
      GetAppDetailDelegate request = new GetAppDetailDelegate();
      request.getRequestBuilder()
          .setPackageName(pageParams.packageName)
          .setAdditionalParams(pageParams.detailParam);
      try {
        error = null;
        // Only ExecutionException is caught; a null response returns null with error still null,
        // which onDetailLoaded treats as nothing to show.
        AppDetailInfo response = RippleApplication.getInstance().getDataApi().execute(request);
        if (response == null)
          return null;
        response.setIsFreeTraffic(pageParams.isFreeTraffic);
        List<String> packageList = new ArrayList<String>();
        packageList.add(pageParams.packageName);
        // Runs only after a non-null response, with a one-element list holding this page's
        // package.
        AppManager.getInstance().updatePackages(packageList);
        return response;
      } catch (ExecutionException e) {
        error = e;
        return null;
      }
    }

    protected void onDetailLoaded(AppDetailInfo appDetailInfo) {
      // An HTTP 404 ends the load silently: no message and no tab host.
      if (error != null && error.getCause() instanceof HttpException) {
        if (((HttpException) error.getCause()).getStatusCode() == 404) {
          return;
        }
      }
      // Any other failure is told in a snackbar whose retry loads the detail again.
      if (error != null) {
        ExceptionUtil.toastLoadingError(NewAppDetailActivity.this, (Exception) error,
            new Snackbar.ActionClickListener() {
              @Override
              public void onActionClick(Snackbar snackbar) {
                snackbar.dismiss();
                loadAppDetail();
              }
            });
        return;
      }
      // Reached only when there was no error, so a null result without an exception also shows
      // nothing.
      if (appDetailInfo == null)
        return;
      pageParams.appDetailInfo = appDetailInfo;
      // Written back before showTabHost, so a newly created tab host gets the loaded detail
      // through the intent extras.
      getIntent().putExtra("extra_page_params", pageParams);
      setTitle(appDetailInfo.getTitle());
      showTabHost();
    }
  }
}
