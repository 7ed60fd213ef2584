package com.brarofen.rpc.http.cache;

import com.google.gson.reflect.TypeToken;

/**
 * 可缓存对象（或者返回值）的抽象。
 */
public interface Cacheable<T> {
  /**
   * 该缓存对象的缓存key
   */
  public String getCacheKey();

  /**
   * 该缓存对象的缓存超时间隔
   */
  public long getTimeoutInterval();

  /**
   * 对象中泛型的类型
   */
  public TypeToken<T> getTypeToken();
}
