package internal;

import com.brarofen.ripple.av.delegate.GetCommonAppsDelegate;

/**
 * The request of one server app list (GetCommonAppsDelegate.CommonType): its endpoint, and the
 * fields of each app the list asks for.
 */
public class CommonAppsRequestBuilder extends AppRequestBuilder {

  public CommonAppsRequestBuilder(GetCommonAppsDelegate.CommonType commonType) {
    super(commonType.getRequestInfo().getURL());
    putParam("opt_fields", commonType.getOptionFields().getFields());
  }
}
