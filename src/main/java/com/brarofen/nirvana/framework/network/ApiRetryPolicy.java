package com.brarofen.nirvana.framework.network;

import com.android.volley.DefaultRetryPolicy;

/**
 * {@link DefaultRetryPolicy}的包装类.
 * 
 */
public class ApiRetryPolicy extends DefaultRetryPolicy {
  
}
