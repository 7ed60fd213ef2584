/*
 * Supplies the flipper's item views for one widget. onCreate starts an asynchronous feed load with
 * a shuffle processor. Until it succeeds, modelList is empty and getCount is 0. onLoadingSuccess
 * copies the loaded items and tells the widget manager this widget's data changed, so the host
 * queries getCount and getViewAt again. Each item view binds one model through RemoteViewHelper
 * and sets a fill-in intent with its id, which merges into the provider's click template.
 */
package com.brarofen.ripple.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.model.processor.FeedShuffleProcessor;
import com.brarofen.ripple.view.RemoteViewHelper;
import com.brarofen.ripple_framework.model.Model;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, DataLoadListener {
  
  private final static String TAG = "widget";

  private final Context mContext;
  /**
   * INVALID_APPWIDGET_ID when the intent lacks the extra; used only for the data-changed
   * notification.
   */
  private final int mAppWidgetId;
  private List<Model> modelList = new ArrayList<Model>();
  private DataList<Model> feedList;
  private RemoteViewHelper helper;

  public WidgetRemoteViewsFactory(Context context, Intent intent) {
    mContext = context;
    mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
  }

  @Override
  public void onCreate() {
    feedList = new RippleApiDataList("http://api.example/api/v2/apps/ctrbox.proto");
    // Registered before loadMore so the success callback reaches this factory.
    feedList.registerDataLoadListener(this);
    feedList.setProcessor(new FeedShuffleProcessor());
    feedList.loadMore();
    helper = new RemoteViewHelper();
  }

  @Override
  public void onDataSetChanged() {
    
  }

  @Override
  public void onDestroy() {
    // Stops load callbacks once the host drops the factory.
    feedList.unregisterDataLoadListener(this);
  }

  @Override
  public int getCount() {
    return modelList.size();
  }

  @Override
  public RemoteViews getViewAt(int position) {
    if (modelList.isEmpty()) {
      return null;
    }
    RemoteViews views;
    Model model = modelList.get(position);
    boolean large = true;
    if (large) {
      views =
          new RemoteViews(mContext.getPackageName(), R.layout.rip_appwidget_item);
      helper.bindModelNormalSync(views, model);
    } else {
      views =
          new RemoteViews(mContext.getPackageName(), R.layout.rip_today_notification_small);
      helper.bindModelSmallSync(views, model);
    }
    // Only the model id is added here; the action and target come from the template set in
    // WidgetProvider.onUpdate.
    Intent intent = new Intent();
    Bundle extras = new Bundle();
    extras.putLong(WidgetProvider.EXTRA_MODEL_ID, model.getId());
    intent.putExtras(extras);
    views.setOnClickFillInIntent(R.id.cover, intent);
    return views;
  }

  @Override
  public RemoteViews getLoadingView() {
    return new RemoteViews(mContext.getPackageName(), R.layout.rip_appwidget_loading);
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids are list positions.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
  
  /**
   * Fetches and decodes a bitmap over HTTP, returning null on any exception.
   */
  private Bitmap getImageBitmap(String url){
    try {
      URL aURL = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
      conn.setDoInput(true);
      conn.connect();
      InputStream is = conn.getInputStream();
      return BitmapFactory.decodeStream(is);
    } catch(MalformedURLException e){
      e.printStackTrace();
    } catch(Exception e){
      e.printStackTrace();
    }
    return null;
}

  @Override
  public void onLoadingStart(Op op) {
    
  }

  @Override
  public void onLoadingSuccess(Op op, OpData opData) {
    // Replaces the list with the loaded items before notifying, so the re-query sees the new
    // count.
    modelList = CollectionUtils.copyFrom(feedList.getItems());
    Log.d(TAG, "on load success " + modelList.size());
    AppWidgetManager.getInstance(mContext).notifyAppWidgetViewDataChanged(mAppWidgetId,
        R.id.view_fliper);
  }

  @Override
  public void onLoadingError(Op op, Exception exception) {
    
  }

}
