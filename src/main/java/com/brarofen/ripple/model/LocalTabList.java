/*
 * A local list of tab models. buildTabModel makes a TAB-typed entity whose action carries the
 * given intent and url and whose id goes into id_string. The constructor hands the list id and
 * items to SimpleLocalDataList with a null first argument.
 */
package com.brarofen.ripple.model;

import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.ripple_framework.model.Model;

import java.util.List;

public class LocalTabList extends SimpleLocalDataList {

  public static Model buildTabModel(String id, String title, String url, String intent) {
    Action action = new Action.Builder().intent(intent).url(url).build();
    Entity.Builder entity = new Entity.Builder().title(title).action(action)
        .id_string(id)
        .content_type(ContentTypeEnum.ContentType.TAB);
    return new Model(entity.build());
  }

  public LocalTabList(String listID, List<Model> items) {
    super(null, listID, items);
  }

}
