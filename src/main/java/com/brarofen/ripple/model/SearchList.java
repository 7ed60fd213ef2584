/*
 * A search results list that turns off caching, sends the keyword as the query parameter, and
 * strips em tags from each result title.
 */
package com.brarofen.ripple.model;

import android.text.TextUtils;

import com.brarofen.api.proto.HttpResponse;
import com.brarofen.ripple.model.processor.UnfoldDataProcessor;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchList extends RippleApiList {

  public static final String PARAM_QUERY = "query";

  public SearchList(String initialUrl) {
    super(initialUrl, new UnfoldDataProcessor());
    setEnableCache(false);
  }

  public static Map<String, String> buildParams(String query) {
    Map<String, String> params = new HashMap<String, String>();
    if (params != null) {
      params.put(PARAM_QUERY, query);
    }
    return params;
  }

  public void setKeyword(String keyword) {
    // An empty or null keyword leaves the current parameters unchanged.
    if (!TextUtils.isEmpty(keyword)) {
      addExtraParams(buildParams(keyword), false);
    }
  }

  @Override
  protected List<Model> getItemsFromResponse(HttpResponse response) {
    List<Model> modelList = super.getItemsFromResponse(response);
    for (Model model : modelList) {
      String title = model.getTitle();
      if (!TextUtils.isEmpty(title)) {
        // The pattern matches both opening and closing em tags, so "a <em>cat</em>" becomes "a
        // cat".
        title = title.replaceAll("<(/)?em>", "");
      }
      // setTitle runs for every model, including those whose title is empty and unchanged.
      model.setTitle(title);
    }
    return modelList;
  }
}
