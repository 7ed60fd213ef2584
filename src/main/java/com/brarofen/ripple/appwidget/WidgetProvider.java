/*
 * Binds each home-screen widget's flipper to WidgetRemoteViewService and handles two broadcasts
 * that it builds itself. onUpdate gives every widget id a remote adapter intent, a next-button
 * broadcast and a click template broadcast; item views later fill in a model id. onReceive
 * advances the flipper for ACTION_NEXT_ITEM, or opens the feed detail page through the navigation
 * service for ACTION_ENTER_DETAIL.
 */
package com.brarofen.ripple.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.brarofen.R;
import com.brarofen.base.log.Log;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;

/**
 * App widget that flips through feed items and opens the detail page of a clicked item.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetProvider extends AppWidgetProvider {

  private static final String TAG = "widget";
  
  /**
   * Sent by the next button; handled in onReceive with a partial update.
   */
  public static final String ACTION_NEXT_ITEM = "com.brarofen.ripple.appwidget.ACTION_NEXT_ITEM";
  /**
   * Sent when an item is clicked, carrying the model id filled in by the item view.
   */
  public static final String ACTION_ENTER_DETAIL = "com.brarofen.ripple.appwidget.ACTION_ENTER_DETAIL";
  /**
   * Written by WidgetRemoteViewsFactory's fill-in intents and read back in onReceive.
   */
  public static final String EXTRA_MODEL_ID = "modelId";
  @Override
  public void onReceive(Context context, Intent intent) {
    // Lets AppWidgetProvider route standard widget broadcasts, such as updates, to onUpdate before
    // the custom actions are checked.
    super.onReceive(context, intent);
    String action = intent.getAction();
    // Integer.MAX_VALUE marks a missing widget id; it is passed on unchecked to partiallyUpdateAppWidget.
    int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MAX_VALUE);
    Log.d(TAG, "receive " + action);
    if (ACTION_NEXT_ITEM.equals(action)) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      RemoteViews rv = new RemoteViews(
          context.getPackageName(), R.layout.rip_appwidget);
      // A partial update applies only showNext, keeping the adapter and pending intents set in
      // onUpdate.
      rv.showNext(R.id.view_fliper);
      appWidgetManager.partiallyUpdateAppWidget(id, rv);
    } else if (ACTION_ENTER_DETAIL.equals(action)) {
      // Defaults to 0 when the extra is absent.
      long modelId = intent.getLongExtra(EXTRA_MODEL_ID, 0L);
      NavigationManager nm = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
      nm.navigateTo(context, nm.buildFeedDetailUri(modelId).toString(), null);
    }
    
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Log.d(TAG, "on update " + appWidgetIds.length);
    for (int i = 0; i < appWidgetIds.length; i++) {

      Intent intent = new Intent(context, WidgetRemoteViewService.class);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
      // Intents that differ only in extras compare equal, so the widget id is folded into the data
      // URI to give each widget its own factory.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
      RemoteViews rv = new RemoteViews(
          context.getPackageName(), R.layout.rip_appwidget);
      rv.setRemoteAdapter(appWidgetIds[i], R.id.view_fliper, intent);
      // Makes the next button visible for this widget.
      rv.setViewVisibility(R.id.next_layout, View.VISIBLE);

      Intent nextIntent = new Intent(context, WidgetProvider.class);
      nextIntent.setAction(ACTION_NEXT_ITEM);
      nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
      // The widget id as request code gives each widget its own PendingIntent, and FLAG_UPDATE_CURRENT
      // refreshes that widget's extras.
      PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], nextIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.next_layout, nextPendingIntent);
      
      Intent collectionIntent = new Intent(context, WidgetProvider.class);
      collectionIntent.setAction(ACTION_ENTER_DETAIL);
      nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
      // Request code 0 gives one shared template; each click's model id comes from the item's
      // fill-in intent.
      PendingIntent collectionPendingIntent = PendingIntent.getBroadcast(context, 0,
          collectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setPendingIntentTemplate(R.id.view_fliper, collectionPendingIntent);
      
      appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
    }
  }

  /**
   * Picks the small layout when the reported minimum height is below 140, e.g. 110 gives
   * rip_appwidget_small and 180 gives rip_appwidget.
   */
  private RemoteViews newRemoteView(Context context, Bundle newOptions) {
    int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
    int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    Log.d(TAG, "resize %d %d %d %d", width, maxWidth, height, maxHeight);
    RemoteViews views;
    if (height < 140) {
      views = new RemoteViews(context.getPackageName(), R.layout.rip_appwidget_small);
    } else {
      views = new RemoteViews(context.getPackageName(), R.layout.rip_appwidget);
    }
    return views;
  }

}
