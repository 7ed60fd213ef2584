/*
 * Pages through a server feed of proto HttpResponse messages and turns each page's entity entries
 * into Model items for the paging base class. The first request goes to the initial URL and each
 * later one to the next_url of the latest page; every page carries the same params map, and an
 * empty URL yields no request. Extra params feed the request and, unless told otherwise, the list
 * ID, which starts as the URL. Cache settings made before a request is built apply to the first
 * page only.
 */
package com.brarofen.ripple_framework.model;

import android.text.TextUtils;

import com.android.volley.Response;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.ApiRequest;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.PageList;
import com.brarofen.ripple_framework.http.RippleProtoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RippleApiList extends PageList<HttpResponse, Model> {

  /**
   * The first-page URL, and also the base that every rebuilt ID starts from.
   */
  protected final String initialUrl;
  /**
   * Query params sent with every page request; every added extra param lands here, whether or not
   * it joins the ID.
   */
  protected final Map<String, String> params;
  /**
   * Holds only the params added with isAddToId true, kept apart so the ID can be rebuilt without
   * params meant only for the request.
   */
  private final Map<String, String> idParams = new HashMap<String, String>();

  protected String id;
  private boolean enableCache;
  private ApiRequest.RequestConfig requestConfig;
  private ApiRequest.CacheConfig cacheConfig;
  private String[] cacheKeyExcludeParams;

  public RippleApiList(String initialUrl, DataList.DataProcessor<Model> baseProcessor) {
    this(initialUrl, baseProcessor, null);
  }

  public RippleApiList(String initialUrl, DataList.DataProcessor<Model> baseProcessor,
                       Map<String, String> extraParams) {
    super(baseProcessor);
    this.initialUrl = initialUrl;
    // Until params are added the ID is just the URL; a null extraParams map below leaves it that
    // way.
    id = initialUrl;
    params = new HashMap<String, String>();
    enableCache = true;

    // Runs after params is created, since addExtraParams writes into it.
    addExtraParams(extraParams);
  }

  public void setEnableCache(boolean enableCache) {
    this.enableCache = enableCache;
  }

  public void setRequestConfig(ApiRequest.RequestConfig config) {
    requestConfig = config;
  }

  public void setCacheConfig(ApiRequest.CacheConfig config) {
    cacheConfig = config;
  }

  public void setCacheKeyExcludeParams(String... keyExcludeParams) {
    cacheKeyExcludeParams = keyExcludeParams;
  }

  public void addExtraParams(Map<String, String> extraParams) {
    addExtraParams(extraParams, true);
  }

  /**
   * A null map is ignored; a repeated key overwrites its earlier value in params.
   */
  public void addExtraParams(Map<String, String> extraParams, boolean isAddToId) {
    if (extraParams != null) {
      params.putAll(extraParams);
      if (isAddToId) {
        // The ID is rebuilt from the URL and every param added to it so far, each key appearing
        // once with its latest value (order follows HashMap iteration).
        idParams.putAll(extraParams);
        id = initialUrl;
        addToId(idParams);
      }
    }
  }

  @Override
  public String getListID() {
    return id;
  }

  @Override
  protected ApiRequest<HttpResponse> onCreateRequest(HttpResponse latestPage,
                                                     Response.Listener<HttpResponse> listener,
                                                     Response.ErrorListener errorListener) {
    // A null latestPage means the first page is being loaded; otherwise the server-supplied next
    // link is followed.
    String requestUrl = (latestPage == null ? initialUrl : latestPage.next_url);
    ApiRequest<HttpResponse> apiRequest;

    // A missing or empty next_url ends paging here by returning null rather than a request.
    if (TextUtils.isEmpty(requestUrl)) {
      apiRequest = null;
    } else {
      apiRequest = new RippleProtoRequest<HttpResponse>(requestUrl,
          params, HttpResponse.class, listener, errorListener);
      apiRequest.setRequestConfig(requestConfig);

      // only the first page is cached
      if (enableCache && latestPage == null) {
        apiRequest.setShouldCache(true);
        apiRequest.setAllowMultipleResponses(true);
        // The default CacheConfig is created once and stored in the field, so later first-page
        // requests reuse the same object.
        if (cacheConfig == null) {
          cacheConfig = new ApiRequest.CacheConfig();
        }
        apiRequest.setCacheConfig(cacheConfig);
        apiRequest.setCacheKeyExcludeParams(cacheKeyExcludeParams);
      } else {
        apiRequest.setShouldCache(false);
        apiRequest.setAllowMultipleResponses(false);
      }
    }
    return apiRequest;
  }

  @Override
  protected boolean getHasMoreFromResponse(HttpResponse response) {
    // A missing has_more flag counts as no more pages.
    return response.has_more == null ? false : response.has_more;
  }

  @Override
  protected List<Model> getItemsFromResponse(HttpResponse response) {
    List<Model> cardList;
    // A null entity list gives null items, while an empty one gives an empty list; each entity
    // becomes one Model, in server order.
    if (response.entity == null) {
      cardList = null;
    } else {
      cardList = new ArrayList<Model>(response.entity.size());
      for (Entity entity : response.entity) {
        cardList.add(new Model(entity));
      }
    }
    return cardList;
  }

  @SuppressWarnings("unused")
  private boolean validityCheck(Entity entity) {
    if (entity == null) {
      return false;
    }

    if (entity.type == null) {
      return false;
    }

    if (entity.template == null) {
      return false;
    }

    ContentTypeEnum.ContentType type = null;
    for (ContentTypeEnum.ContentType t : ContentTypeEnum.ContentType.values()) {
      if (t.getValue() == entity.type.intValue()) {
        type = t;
        break;
      }
    }

    if (type == null) {
      type = ContentTypeEnum.ContentType.NOT_SUPPORT;
    }

    switch (type) {
      case APP:
        return entity.detail == null ? false :
            entity.detail.app_detail == null ? false :
                entity.detail.app_detail.package_name == null ? false :
                    CollectionUtils.isEmpty(entity.detail.app_detail.apk) ? false :
                        entity.detail.app_detail.apk.get(0).download_url == null ? false :
                            entity.detail.app_detail.apk.get(0).download_url.url != null;
      default:
        return true;
    }
  }

  /**
   * Appends "#key:value" for each entry; for example, URL "u" with {a=1} gives "u#a:1".
   */
  private void addToId(Map<String, String> params) {
    for (Map.Entry<String, String> entry : params.entrySet()) {
      id = id + "#" + entry.getKey() + ":" + entry.getValue();
    }
  }

  @Override
  public boolean isContentEmpty() {
    // A list whose only item has the END template is treated as having no content.
    return super.isContentEmpty() || (getItems().size() == 1 && isEmptyCardTemplate(getItem(0).getTemplate()));
  }

  private boolean isEmptyCardTemplate(TemplateTypeEnum.TemplateType templateType) {
    return templateType == TemplateTypeEnum.TemplateType.END;
  }

}
