/*
 * Declares the names and calls of a two-way bridge between native code and a video-parsing script
 * running in a WebView. AND_ constants name handlers that the native side registers for calls from
 * the page. JS_ constants name handlers that the native side calls in the page. AND_ON_ERROR and
 * JS_ON_ERROR hold the same string, used once in each direction.
 */
package com.brarofen.p4.webdownload.download.video;

import com.brarofen.p4.webdownload.download.WebViewJavascriptBridge;
import com.brarofen.p4.webdownload.model.PlayExpJsVideoInfo;

public interface PlayExpJsBridgeInterface {
  static final String AND_ON_READY        = "onready";           //ready后javascript才能获取video_list，调用相应的group.static相关方法。
  static final String AND_PLAY            = "play";              //视频播放信息
  static final String AND_ON_ERROR        = "onerror";           //解析错误信息
  static final String AND_ON_MESSAGE      = "onmessage";         //提示类浮层信息
  static final String AND_ON_LOG            = "onlog";              //交互类日志，app决定是否显示可以先只写log
  static final String AND_ON_STAGE_CHANGE = "onstagechange";      //解析步骤状态上报
  
  static final String JS_ON_PLAY            = "onplay";            //播放开始
  static final String JS_ON_ERROR            = "onerror";        //播放错误
  static final String JS_ON_PAUSE          = "onpause";        //播放暂停
  static final String JS_ON_ENDED         = "onended";              //播放结束
  static final String JS_ON_PROGRESS_CHANGE = "onprogresschange";   //播放进度
  static final String JS_ON_BUFFER_CHANGE = "onbufferchange";//视频缓冲进度
  static final String JS_LOAD_ALL_VIDEOS    = "loadAllVideos";    //需要继续调用javascript获取视频信息

 /**
  * The first six methods take models already decoded from page JSON, one method per AND_ constant.
  */
 public void onReady();
  
  public void play(PlayExpJsVideoInfo dataModel);
  
  public void onError(PlayExpJsCallbackDate dataModel);
  
  public void onLog(PlayExpMessage dataModel);
  
  public void onStageChange(PlayExpMessage dataModel);
  
  public void onMessage(PlayExpMessage dataModel);
  
  /**
   * Each js method sends a PlayExpPlayState to the page handler named by the matching JS_
   * constant, and responseCallback receives the page's answer.
   */
  public void jsOnError(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsOnPlay(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsOnPause(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsOnEnded(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsOnProgressChange(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsOnBufferChange(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
  
  public void jsLoadAllVideos(PlayExpPlayState stateArguments, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);
}
