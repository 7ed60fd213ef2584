package com.brarofen.logv3.toolkit.treebuilder;

import android.view.View;

import com.brarofen.logv3.toolkit.LogTreeNode;

/**
 * 当用于指定为指定的View或View嵌套构建逻辑日志树。
 */
public interface LogTreeBuilder {

  /**
   * @param root 日志嵌套树父子关系并非等同于View嵌套树。
   */
  LogTreeNode buildLogTree(View root);

}
