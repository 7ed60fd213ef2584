/*
 * Holds the package name and detail text of an app found incompatible, built through Builder. The
 * detail setters turn a JSON string array or a list of strings into one newline-separated string.
 * Whichever detail setter is called last decides the stored text.
 */
package com.brarofen.ripple_framework.installer.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class IncompatibleAppInfo implements Serializable {

  public final String packageName;
  public final String incompatibleDetail;

  public IncompatibleAppInfo(final Builder builder) {
    packageName = builder.packageName;
    incompatibleDetail = builder.incompatibleDetail;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String incompatibleDetail;
    private String packageName;

    /**
     * Gson parses the text as a list of strings, which is then joined with newlines, e.g.
     * ["a","b"] is stored as "a\nb".
     */
    public Builder setIncompatibleDetailJson(String incompatibleDetail) {

      // An empty or missing list keeps the raw detail text.
      List<String> detailList = new Gson().fromJson(incompatibleDetail, new TypeToken<List<String>>(){}.getType());
      if (CollectionUtils.isEmpty(detailList)) {
        this.incompatibleDetail = incompatibleDetail;
      } else {
        this.incompatibleDetail = StringUtil.join(detailList, "\n");
      }
      return this;
    }

    /**
     * The list is joined with newline separators, the same form the JSON setter produces.
     */
    public Builder setIncompatibleDetail(List<String> incompatibleDetail) {
      this.incompatibleDetail = StringUtil.join(incompatibleDetail, "\n");
      return this;
    }

    public IncompatibleAppInfo build() {
      return new IncompatibleAppInfo(this);
    }

    public Builder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }
  }




}
