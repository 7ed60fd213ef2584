/*
 * Holds one node of the log tree built from a view hierarchy. Each node carries the module name,
 * page URI segment, anchor and params, vertical, view package, index package and extra package
 * builder, plus links to its parent and children. The parent is fixed at construction, and
 * children are appended afterwards.
 */
package com.brarofen.logv3.toolkit;

import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LogTreeNode {
  /**
   * Initialized here and again in the constructor, so a node always starts with an empty, non-null
   * list.
   */
  private List<LogTreeNode> children = new ArrayList<LogTreeNode>();

  private String logModule;

  private UriSegment logPageUriSegment;
  private String logPageUriAnchor;
  private List<BasicNameValuePair> logPageUriParams;
  private LogTreeNode parent;
  private ViewPackage viewPackage;
  private ExtraPackage.Builder extraPackagesBuilder;
  private ViewLogPackage.IndexPackage indexPackage;
  private UrlPackage.Vertical vertical;

  public LogTreeNode(String logModuleName) {
    this(logModuleName, null);
  }

  /**
   * The parent link is set only here. addChild does not set it, so a child should be constructed
   * with the node it is added to.
   */
  public LogTreeNode(String logModuleName, LogTreeNode parent) {
    this.logModule = logModuleName;
    this.parent = parent;
    children = new ArrayList<LogTreeNode>();
  }

  public void addChild(LogTreeNode child) {
    children.add(child);
  }

  /**
   * Returns the live list, so changes made by the caller alter this node's children.
   */
  public List<LogTreeNode> getChildren() {
    return children;
  }

  public String getLogModule() {
    return logModule;
  }

  public UriSegment getLogPageUriSegment() {
    return logPageUriSegment;
  }

  public void setLogPageUriSegment(UriSegment logPageUriSegment) {
    this.logPageUriSegment = logPageUriSegment;
  }

  public String getLogPageUriAnchor() {
    return logPageUriAnchor;
  }

  public void setLogPageUriAnchor(String logPageUriAnchor) {
    this.logPageUriAnchor = logPageUriAnchor;
  }

  public List<BasicNameValuePair> getLogPageUriParams() {
    return logPageUriParams;
  }

  public void setLogPageUriParams(List<BasicNameValuePair> logPageUriParams) {
    this.logPageUriParams = logPageUriParams;
  }

  public LogTreeNode getParent() {
    return parent;
  }

  public ViewPackage getViewPackage() {
    return viewPackage;
  }

  public void setViewPackage(ViewPackage viewPackage) {
    this.viewPackage = viewPackage;
  }

  public ExtraPackage.Builder getExtraPackagesBuilder() {
    return extraPackagesBuilder;
  }

  public void setExtraPackagesBuilder(ExtraPackage.Builder extraPackagesBuilder) {
    this.extraPackagesBuilder = extraPackagesBuilder;
  }

  public ViewLogPackage.IndexPackage getIndexPackage() {
    return indexPackage;
  }

  public void setIndexPackage(ViewLogPackage.IndexPackage indexPackage) {
    this.indexPackage = indexPackage;
  }

  public UrlPackage.Vertical getVertical() {
    return vertical;
  }

  public void setVertical(UrlPackage.Vertical vertical) {
    this.vertical = vertical;
  }
}
