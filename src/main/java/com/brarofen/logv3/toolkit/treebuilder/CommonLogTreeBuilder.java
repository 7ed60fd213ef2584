/*
 * Builds a logging tree from the view hierarchy by walking the whole window breadth-first. A node
 * is made for each view tagged with a module, page uri segment or anchor, and also for the
 * requested view. Each node hangs under the node of its nearest ancestor view that got one. The
 * view-to-node map filled during the walk is how those ancestors are found. Breadth-first order
 * puts every ancestor in the map before its descendants are visited.
 */
package com.brarofen.logv3.toolkit.treebuilder;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.brarofen.logv3.model.packages.ExtraPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.LogTreeNode;
import com.brarofen.logv3.toolkit.UriSegment;
import com.brarofen.logv3.toolkit.ViewPackage;
import com.brarofen.logv3.toolkit.ViewUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CommonLogTreeBuilder implements LogTreeBuilder {

  @Override
  public LogTreeNode buildLogTree(View root) {
    // Unnamed root node; views with no node-bearing ancestor attach here.
    LogTreeNode tree = new LogTreeNode(null);
    Map<View, LogTreeNode> nodeCache = new HashMap<View, LogTreeNode>();
    doBuildLogTree(root, nodeCache, tree);
    return tree;
  }

  protected void doBuildLogTree(View root, Map<View, LogTreeNode> nodeCache, LogTreeNode tree) {
    // The walk starts at the window's root view, not at root, so tagged ancestors of root also get
    // nodes and become its parents.
    View rootView = root.getRootView();

    List<View> queue = new LinkedList<View>();
    queue.add(rootView);
    while (!queue.isEmpty()) {
      View currView = queue.remove(0);

      // Children are queued before the skip check, so an untagged view's subtree is still visited
      // and its tagged descendants attach to a higher node.
      addChildViews(currView, queue);

      String module = LogManager.getModuleTag(currView);
      UrlPackage.Vertical vertical = LogManager.getPageVerticalTag(currView);
      UriSegment uriSegment = LogManager.getPageUriTag(currView);
      String anchor = LogManager.getPageUriAnchorTag(currView);

      // Views without module or page uri tags get no node, except the requested view itself
      if (module == null && uriSegment == null && anchor == null && currView != root) {
        continue;
      }

      LogTreeNode curr = null;
      // Works only because ancestors were dequeued earlier and are already in nodeCache.
      LogTreeNode parent = findParentNode(currView, nodeCache, tree);

      if (module != null) {
        curr = new LogTreeNode(module, parent);
      }

      if (vertical != null) {
        if (curr == null) {
          curr = new LogTreeNode(null, parent);
        }
        curr.setVertical(vertical);
      }

      if (uriSegment != null || anchor != null) {
        if (curr == null) {
          curr = new LogTreeNode(null, parent);
        }
        curr.setLogPageUriSegment(uriSegment);
        curr.setLogPageUriAnchor(anchor);

        List<BasicNameValuePair> logPageUriParams = LogManager.getPageUriParamsTag(currView);
        curr.setLogPageUriParams(logPageUriParams);
      }

      // The requested view always gets a node, even if untagged, and only it gets view and index
      // packages.
      if (currView == root) {
        ViewPackage viewPackage = LogManager.getViewPackageTag(currView);
        ViewLogPackage.IndexPackage indexPackage = LogManager.getLogIndexPackageTag(currView);

        if (curr == null) {
          curr = new LogTreeNode(null, parent);
        }
        if (viewPackage != null) {
          curr.setViewPackage(viewPackage);
        }
        if (indexPackage != null) {
          curr.setIndexPackage(indexPackage);
        }
      }

      ExtraPackage.Builder extraPackage = LogManager.getLogExtraPackageBuilder(currView);
      // curr is non-null here: passing the skip check means a module, uri segment, anchor or the
      // root branch created it.
      curr.setExtraPackagesBuilder(extraPackage);

      parent.addChild(curr);
      nodeCache.put(currView, curr);

    }
  }

  protected static void addChildViews(View currView, List<View> queue) {
    if(currView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) currView;
      
      if (viewGroup instanceof ViewPager) {
        // Only the currently shown page is walked; offscreen pages are left out.
        View child = ViewUtils.findCurrentChildView((ViewPager) viewGroup);
        if (child != null) {
          queue.add(child);
        }

      } else if (viewGroup instanceof FrameLayout && viewGroup.getId() == android.R.id.content) {
        if (viewGroup.getChildCount() > 0) {
          // Only the last child of the content frame is walked, the one added most recently.
          queue.add(viewGroup.getChildAt(viewGroup.getChildCount() - 1));
        }

      } else {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          View child = viewGroup.getChildAt(i);
          // A forbidden child is dropped with its whole subtree.
          if (!LogManager.isForbiddenPageShow(child)) {
            queue.add(child);
          }
        }

      }
    }

  }

  private static LogTreeNode findParentNode(
      View currView, Map<View, LogTreeNode> nodeCache, LogTreeNode tree) {
    LogTreeNode parent = tree;
    ViewParent viewParent = currView.getParent();
    // Stops at the first ancestor with a node; if the chain reaches a non-View parent first, the
    // unnamed tree root is returned.
    while (viewParent instanceof View) {
      LogTreeNode parentCache = nodeCache.get(viewParent);
      if (parentCache != null) {
        parent = parentCache;
        break;
      } else {
        viewParent = viewParent.getParent();
      }
    }
    return parent;
  }
}
