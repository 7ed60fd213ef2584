/*
 * Builds a fixed list of models for a gallery, plus the index of the model and image to start on.
 * One constructor wraps a single model and its provider in a two-item local list, with the model's
 * parent set to the provider. The other takes an API list and positions within it, unfolds the API
 * list's original items with UnfoldDataProcessor, and maps both positions onto the unfolded list.
 * hasMore is always false and load-more and refresh do nothing, so the items do not change after
 * construction.
 */
package com.brarofen.ripple.model;

import com.brarofen.api.proto.Image;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.model.processor.UnfoldDataProcessor;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.ArrayList;
import java.util.List;

public class GalleryList extends DataList<Model> {

  private DataList list;

  private List<Model> fullItems;

  private int fullModelPosition;
  private int modelPosition;

  private int fullImagePosition;
  private int imagePosition;

  public GalleryList(Model model, int imagePosition) {
    super(null);
    // A new Model is built from the same entity, so setParent acts on this copy and not on the
    // caller's Model object.
    model = new Model(model.getEntity());
    List<Model> itemList = new ArrayList<Model>();
    model.setParent(model.getProvider());
    itemList.add(model.getProvider());
    itemList.add(model);
    list = new SimpleLocalDataList("ripple://gallery" + model.getId(), itemList);
    fullItems = new ArrayList<Model>();
    fullItems.addAll(list.getItems());
    // The model sits at index 1, after its provider at 0. The image index is kept as given because
    // this local list is not unfolded.
    fullModelPosition = 1;
    modelPosition = 1;
    fullImagePosition = imagePosition;
    this.imagePosition = imagePosition;
  }

  public GalleryList(RippleApiList list, int modelPosition, int imagePosition) {
    super(null);
    this.list = list;
    this.modelPosition = modelPosition;
    this.imagePosition = imagePosition;
    fullItems = new ArrayList<Model>();
    // Both full positions default to 0 and stay there if processItems returns early or finds no
    // matching model or image.
    fullModelPosition = 0;
    fullImagePosition = 0;
    processItems();
  }

  public DataList getList() {
    return list;
  }

  public int getFullModelPosition() {
    return fullModelPosition;
  }

  public int getFullImagePosition() {
    return fullImagePosition;
  }

  /**
   * Unfolding can shift indices, so the model is found again by id and the image by matching
   * width, height and url. Each unfolded item also gets its index through setPosition. The loop
   * does not stop at a match, so if several unfolded items share the id, the last one sets
   * fullModelPosition. For example, modelPosition 3 whose id ends up at index 5 of the unfolded
   * list gives fullModelPosition 5.
   */
  private void processItems() {
    RippleApiList apiList = ((RippleApiList) list);
    if (apiList == null || apiList.getOriginalItems() == null)
      return;
    fullItems = new UnfoldDataProcessor().generate(apiList.getOriginalItems());
    Model model = apiList.getItem(modelPosition);
    long modelId = 0;
    Image image = null;
    if (model != null) {
      modelId = model.getId();
      // An out-of-range image position leaves image null, so fullImagePosition stays 0.
      if (imagePosition >=0 && imagePosition < model.getImages().size()) {
        image = model.getImages().get(imagePosition);
      }
    }
    for (int i = 0; i < fullItems.size(); i++) {
      Model m = fullItems.get(i);
      m.setPosition(i);
      if (modelId == m.getId()) {
        fullModelPosition = i;
        if (image != null && image.url != null) {
          for (int j = 0; j < m.getImages().size(); j++) {
            Image im = m.getImages().get(j);
            if (image.width == im.width && image.height == im.height && image.url.equals(im.url)) {
              fullImagePosition = j;
              break;
            }
          }
        }
      }
    }
  }

  @Override
  public String getListID() {
    return list.getListID();
  }

  @Override
  public boolean hasMore() {
    return false;
  }

  @Override
  public List<Model> getItems() {
    return fullItems;
  }

  @Override
  public Model getItem(int position) {
    return fullItems.get(position);
  }

  @Override
  protected void doLoadMore() {
  }

  @Override
  protected void doRefresh() {
  }

}
