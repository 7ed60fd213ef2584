/*
 * Callbacks a video player view sends to its controller: attaching the player, setup, prepare,
 * play, pause, network changes, gaining or losing focus and completion.
 */
package com.brarofen.ripple.view.video2;

import com.brarofen.ripple.video.MediaPlayerControl;

public interface MediaController {

  /**
   * 关联播放器
   * 
   * @param mediaPlayController
   */
  void setMediaPlayControl(MediaPlayerControl mediaPlayController);

  /** 初始化 */
  void init();

  /** 准备播放 */
  void onPreparePlay();

  /** 开始播放 */
  void onPlay();

  /** 暂停 */
  void onPause();

  /** 网络类型改变 */
  void onNetworkChange();
  
  void onGetFocus(boolean force);

  /**
   * 如果播放器移出list后，可以重置
   */
  void onLoseFocus();

  void onCompletion();
}
