/*
 * Turns a log tree into a UrlPackage and a ViewLogModelV3. Both methods first find the logged
 * view's node by a depth-first search and then walk the nodes on the path to it. buildViewLogModel
 * also calls getPageUri, so the tree is searched twice for each model. Values found later on the
 * path, nearer the target, override earlier ones.
 */
package com.brarofen.logv3.toolkit;

import android.text.TextUtils;

import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads a log tree along the path from its top to the node of the logged view (the node holding a
 * view package): the uri parts of the nodes on it make the url ("a/b?x=1#t", normalized "a/b#t"),
 * the nearest module names the view.
 */
class CommonLogTreeProcessor implements LogTreeProcessor {

  @Override
  public UrlPackage getPageUri(LogTreeNode logTree) {
    List<UriSegment> segments = new ArrayList<UriSegment>();
    List<String> anchors = new ArrayList<String>();
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    UrlPackage.Builder urlBuilder = new UrlPackage.Builder();
    // When no node below logTree holds a view package, the path is empty, so both the url and the
    // normalized url come out empty and vertical stays null.
    for (LogTreeNode node : path(logTree)) {
      if (node.getLogPageUriSegment() != null
          && !TextUtils.isEmpty(node.getLogPageUriSegment().getUriSegment())) {
        segments.add(node.getLogPageUriSegment());
      }
      if (!TextUtils.isEmpty(node.getLogPageUriAnchor())) {
        anchors.add(node.getLogPageUriAnchor());
      }
      if (node.getLogPageUriParams() != null) {
        params.addAll(node.getLogPageUriParams());
      }
      if (node.getVertical() != null) {
        urlBuilder.vertical(node.getVertical());
      }
    }
    StringBuilder uri = new StringBuilder();
    StringBuilder normalized = new StringBuilder();
    // The path part is written only when the last segment with text is a node. Otherwise url gets
    // only the query and anchor: for example, params x=1 alone give "?x=1" and an empty normalized
    // url.
    if (!segments.isEmpty() && segments.get(segments.size() - 1).isNode()) {
      uri.append(TextUtils.join("/", segments));
      normalized.append(uri);
    }
    if (!params.isEmpty()) {
      uri.append('?').append(URLEncodedUtils.format(params, "utf-8"));
    }
    if (!anchors.isEmpty()) {
      // Several anchors keep their path order, so anchors a and b give "#a#b".
      String anchor = TextUtils.join("#", anchors);
      uri.append('#').append(anchor);
      normalized.append('#').append(anchor);
    }
    return urlBuilder.url(uri.toString()).normalized_url(normalized.toString()).build();
  }

  @Override
  public ViewLogModelV3 buildViewLogModel(LogTreeNode logTree) {
    LinkedList<LogTreeNode> path = path(logTree);
    // With no target the path is empty, and logTree itself supplies the view, index and extras.
    LogTreeNode target = path.isEmpty() ? logTree : path.getLast();
    ViewLogPackage.Builder viewLogBuilder = new ViewLogPackage.Builder();
    for (LogTreeNode node : path) {
      if (node.getLogModule() != null) {
        viewLogBuilder.module(node.getLogModule());
      }
    }
    ViewPackage viewPackage = target.getViewPackage();
    if (viewPackage != null) {
      viewLogBuilder.name(viewPackage.name).action(viewPackage.action)
          .element(viewPackage.element).value(viewPackage.value);
    }
    viewLogBuilder.index(target.getIndexPackage()).url_package(getPageUri(logTree));
    ExtraPackage.Builder extraBuilder = target.getExtraPackagesBuilder();
    // A fresh ExtraPackage.Builder stands in when the target has none, so the model always gets a
    // builder.
    return new ViewLogModelV3(viewLogBuilder,
        extraBuilder != null ? extraBuilder : new ExtraPackage.Builder());
  }

  /** The nodes from the top of the tree down to the logged view's node. */
  private static LinkedList<LogTreeNode> path(LogTreeNode logTree) {
    LinkedList<LogTreeNode> path = new LinkedList<LogTreeNode>();
    // The walk climbs through getParent until it reaches null, so the path starts at the real root
    // even when logTree sits below it.
    for (LogTreeNode node = findTarget(logTree); node != null; node = node.getParent()) {
      path.addFirst(node);
    }
    return path;
  }

  private static LogTreeNode findTarget(LogTreeNode node) {
    if (node.getViewPackage() != null) {
      return node;
    }
    // The node itself is checked first and then its children in order, so the first view package
    // in pre-order wins.
    for (LogTreeNode child : node.getChildren()) {
      LogTreeNode target = findTarget(child);
      if (target != null) {
        return target;
      }
    }
    return null;
  }
}
