/*
 * Sink that receives a log text and key-value fields, together with a context.
 */
package com.brarofen.account.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * 日志接口
 */
public interface ILog {

  void sendLog(Context context, String text, HashMap<String, String> map);

}
