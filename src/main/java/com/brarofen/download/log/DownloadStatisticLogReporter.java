/*
 * Collects download statistics as string pairs keyed by the lower-cased names of EventKeys, then
 * hands them to the factory's LogReporter as one download, statistic, task_download event. Values
 * are put first and report is called afterwards; report does not clear the store, so a later
 * report resends the earlier values.
 */
package com.brarofen.download.log;

import com.brarofen.log.LogReporter;
import com.brarofen.log.LogReporterFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadStatisticLogReporter {
  public enum EventKeys {
    GET_HEADER,
    HANDLE_REDIRECT_1,
    HANDLE_REDIRECT_2,
    HANDLE_REDIRECT_3,
    HANDLE_REDIRECT_4,
    HANDLE_REDIRECT_5,
    FETCH_DSERVICE_URL,
    PARSE_FLVCD_URL,
    TASK_DOWNLOAD,
    BLOCK_DOWNLOAD,
    REDIRECT_URL_1,
    REDIRECT_URL_2,
    REDIRECT_URL_3,
    REDIRECT_URL_4,
    REDIRECT_URL_5,
    ORIGIN_URL,
    DESERVICE_URL,
    FLVCD_URL,
    RETRIED_TIMES,
    REDIRECT_TIMES,
    DOWNLOAD_DURATION,
    REQUEST_HEADERS,
    FETCH_URL_SUCCESS,
    PRASE_URL_SUCCESS,
    COMPLETED_STATUS,
    CURRENT_SPEED,
    USER_NETWORK_TYPE,
    USER_PHONE_TYPE,
    CONTENT_TYPE,
    FROM_BACKUP_URL,
    USING_CONNECTION_TYPE,
    TITLE,
    TASK_TOTAL_BYTES,
    TASK_CURRENT_BYTES,
    EXPECTED_BYTES,
    DOWNLOADED_BYTES,
    RECEIVED_DATA_IN_DOWNLOAD_TIME,
    STORAGE_PATCH,
    CONTENT_LENGTH,
    LAST_RETRIED_EXCEPTION,
    EXCEPTION_MESSAGE,
    FINAL_FILE_SIZE
  }

  /**
   * Wraps the map passed to onEvent.
   */
  static class Store {
    private final Map<String, String> values = new HashMap<String, String>();

    private Store() {}
  }

  private final Map<String, Map<EventKeys, Long>> eventCountsByName =
      new HashMap<String, Map<EventKeys, Long>>();
  private final Map<EventKeys, Long> eventCounts = new HashMap<EventKeys, Long>();
  private final Map<String, Long> totalsByName = new HashMap<String, Long>();
  private final Store store = new Store();

  /**
   * Keeps the value of the key (named in lower case) for the report.
   */
  public void put(EventKeys key, Object value) {
    // Locale.US keeps the lower-casing independent of the device locale; a null value becomes the
    // text null, and a repeated key keeps its latest value, e.g. TASK_TOTAL_BYTES with 1024
    // becomes task_total_bytes=1024.
    store.values.put(key.name().toLowerCase(Locale.US), String.valueOf(value));
  }

  /**
   * Logs the values kept as the app's event download.statistic.task_download.
   */
  public void report() {
    LogReporter logReporter = LogReporterFactory.getLogReporter();
    // No event is sent when the factory has no reporter.
    if (logReporter != null) {
      logReporter.onEvent("download", "statistic", "task_download", store.values);
    }
  }
}
