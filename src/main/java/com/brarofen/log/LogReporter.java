package com.brarofen.log;

import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.TaskEvent;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Named events with string values (appmanager, p4), logged through the logv3 {@link LogManager} as
 * task events: the event name ("namespace.category.action") is the view's module, the values go
 * as a query string in result_info.
 */
public class LogReporter {

  LogReporter() {
  }

  public void onEvent(String eventName, Map<String, String> eventValues) {
    List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
    if (eventValues != null) {
      for (Map.Entry<String, String> value : eventValues.entrySet()) {
        values.add(new BasicNameValuePair(value.getKey(), value.getValue()));
      }
    }
    TaskEvent.Builder task = new TaskEvent.Builder()
        .view_log_package(new ViewLogPackage.Builder().module(eventName).build())
        .result_info(URLEncodedUtils.format(values, "utf-8"));
    LogManager.getLogger().logTaskEvent(task, new ExtraPackage.Builder());
  }

  public void onEvent(String namespace, String category, String action,
      Map<String, String> eventValues) {
    onEvent(namespace + "." + category + "." + action, eventValues);
  }
}
