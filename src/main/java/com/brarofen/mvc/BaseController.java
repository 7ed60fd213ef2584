package com.brarofen.mvc;

/**
 * Generic MVC Controller
 * 
 * @param <V>
 *          BaseView Type
 * @param <M>
 *          BaseModel Type
 */
public interface BaseController<V extends BaseView, M extends BaseModel> {

  /**
   * Bind View and Model
   */
  void bind(V view, M model);

}
