/*
 * Records which list and item a detail page should show. Once filtered against the loaded models,
 * it holds the sub-list to page through and the start position. It is built from a list id, the
 * tapped item's position and id, a MODE_ flag set and an optional source view for the anchor, then
 * parceled into a Bundle. Only those inputs are parceled, so after a restore readFrom must find
 * the list by id and call filter to rebuild rippleList and position.
 */
package com.brarofen.ripple_framework.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.brarofen.api.proto.ContentTypeEnum.ContentType;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.view.Anchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DetailInfo implements Parcelable {
  /**
   * Each flag is a distinct power of two, so modes combine by adding them; the FILTER bits choose
   * which models to keep, and ITEM or LIST chooses a single model or a list.
   */
  private static final int FLAG_FILTER_PROVIDER = 1;
  private static final int FLAG_FILTER_APP = 2;
  private static final int FLAG_FILTER_FEED = 4;
  private static final int FLAG_FILTER_SUB_ITEM = 8;
  private static final int FLAG_FILTER_ATTACHMENT = 16;
  private static final int FLAG_FILTER_SAME_PARENT = 32;
  private static final int FLAG_FILTER_SAME_CONTENT_TYPE = 64;
  private static final int FLAG_FILTER_DUPLICATE = 128;
  private static final int FLAG_ITEM = 256;
  private static final int FLAG_LIST = 512;

  /**
   * For example MODE_SHOW_ITEM is 256+2+4 = 262; it has no provider, attachment or same-parent
   * bit, so filterItems runs and FLAG_ITEM keeps just the tapped model.
   */
  public static final int MODE_SHOW_ITEM = FLAG_ITEM + FLAG_FILTER_APP + FLAG_FILTER_FEED;
  public static final int MODE_SHOW_ITEMS = FLAG_FILTER_APP + FLAG_FILTER_FEED + FLAG_LIST;
  public static final int MODE_SHOW_PROVIDER = FLAG_FILTER_PROVIDER + FLAG_ITEM;
  public static final int MODE_SHOW_APPS = FLAG_FILTER_APP + FLAG_LIST;
  public static final int MODE_SHOW_FEEDS = FLAG_FILTER_FEED + FLAG_LIST;
  public static final int MODE_SHOW_ITEMS_WITH_SUB = FLAG_FILTER_SUB_ITEM + MODE_SHOW_ITEMS;
  public static final int MODE_SHOW_ATTACHMENTS = FLAG_FILTER_ATTACHMENT + FLAG_LIST;
  public static final int MODE_SHOW_ITEMS_SAME_PARENT = FLAG_FILTER_SAME_PARENT + MODE_SHOW_ITEMS;
  /**
   * This mode has no app or feed bit, so only models of the target's own type are kept.
   */
  public static final int MODE_SHOW_ITEMS_SAME_TYPE = FLAG_FILTER_SAME_CONTENT_TYPE + FLAG_LIST;

  public static final String EXTRA_DETAIL = "detail";
  public static final int INVALID_POSITION = -1;

  /**
   * rippleList and position are results of filter and are never parceled.
   */
  private DataList<Model> rippleList;
  private String listId;
  /**
   * itemPosition indexes the source list; only filterSameParent accepts a negative value, and then
   * it searches by itemId instead.
   */
  private int itemPosition;
  private long itemId;
  private int flags;

  private int position;
  private Anchor anchor;

  /**
   * Fields must be read in the order writeToParcel writes them; the int before the anchor marks
   * whether one follows.
   */
  private DetailInfo(Parcel source) {
    listId = source.readString();
    itemPosition = source.readInt();
    itemId = source.readLong();
    flags = source.readInt();
    int num = source.readInt();
    if (num > 0) {
      anchor = source.readParcelable(Anchor.class.getClassLoader());
    }
  }

  public DetailInfo(String listId, int itemPosition, long itemId, int flags) {
    this(listId, null, itemPosition, itemId, flags);
  }

  public DetailInfo(String listId, View view, int itemPosition, long itemId, int flags) {
    this.listId = listId;
    this.itemPosition = itemPosition;
    this.itemId = itemId;
    this.flags = flags;
    if (view != null) {
      anchor = new Anchor(view);
    }
  }

  /**
   * True only after filter has produced a list whose item at position exists and is of type FEED
   * or APP.
   */
  public final boolean isValid() {
    if (rippleList == null || rippleList.getItems() == null) {
      return false;
    }

    if (position < 0 || position >= rippleList.getItems().size()) {
      return false;
    }

    if (rippleList.getItem(position) == null || rippleList.getItem(position).getType() == null) {
      return false;
    }

    boolean result;
    switch (rippleList.getItem(position).getType()) {
      case FEED:
      case APP:
        result = true;
        break;
      default:
        result = false;
        break;
    }
    return result;

  }

  public final DataList<Model> list() {
    return rippleList;
  }

  public final List<Model> models() {
    return list().getItems();
  }

  public final int position() {
    return position;
  }

  public final void setPosition(int position) {
    this.position = position;
  }

  public Anchor getAnchor() {
    return anchor;
  }

  /**
   * The bundle must hold a DetailInfo under EXTRA_DETAIL, or the listId access throws; if no list
   * has that id, rippleList stays null and isValid is false.
   */
  public static DetailInfo readFrom(RippleListHolder listHolder, Bundle savedInstance) {
    DetailInfo detailInfo = savedInstance.getParcelable(EXTRA_DETAIL);
    DataList<Model> list = listHolder.findList(detailInfo.listId);
    if (list != null) {
      detailInfo.filter(list.getItems());
    }
    return detailInfo;
  }

  /**
   * Results are reset first, so a failed match leaves a null list and INVALID_POSITION. The first
   * set bit wins, in the order provider, attachments, same parent, then items. An itemPosition at
   * or past the end skips all of them.
   */
  public void filter(List<Model> list) {
    this.rippleList = null;
    this.position = INVALID_POSITION;
    if (itemPosition < list.size()) {
      if ((flags & FLAG_FILTER_PROVIDER) != 0) {
        filterProvider(list);
      } else if ((flags & FLAG_FILTER_ATTACHMENT) != 0) {
        filterAttachments(list);
      } else if ((flags & FLAG_FILTER_SAME_PARENT) != 0) {
        filterSameParent(list);
      } else {
        filterItems(list);
      }
    }
  }

  /**
   * Runs only if the model at itemPosition still has the expected id; the list then holds just its
   * provider, at position 0.
   */
  private void filterProvider(List<Model> list) {
    if (itemPosition >= 0 && list.get(itemPosition).getId() == itemId) {
      rippleList = new RippleSubList(list.get(itemPosition).getProvider(), this.listId);
      position = 0;
    }
  }

  private void filterAttachments(List<Model> list) {
    if (itemPosition >= 0) {
      List<Model> attachments = list.get(itemPosition).getAppAttachments();
      // The loop does not stop at a match, so if attachments share an id the last one wins.
      for (int i = 0; i < attachments.size(); i++) {
        if (attachments.get(i).getId() == itemId) {
          if ((flags & FLAG_LIST) != 0) {
            rippleList = new RippleSubList(attachments, this.listId);
            position = i;
          } else {
            rippleList = new RippleSubList(attachments.get(i), this.listId);
            position = 0;
          }
        }
      }
    }
  }

  private void filterSameParent(List<Model> list) {
    List<Model> itemList = list;
    int itemPos = itemPosition;
    // With no position given, the id is looked up in the top-level list first, then in each
    // model's sub-models; the search stays inside the first parent that holds it.
    if (itemPosition < 0) {
      itemPos = findPosition(list, itemId);
      if (itemPos < 0) {
        for (int i = 0; i < list.size(); i++) {
          itemPos = findPosition(list.get(i).getSubModels(), itemId);
          if (itemPos >= 0) {
            itemList = list.get(i).getSubModels();
            break;
          }
        }
      } else {
        itemList = list;
      }
    }
    // Nothing is set unless the model found still has itemId.
    if (itemPos >= 0 && itemPos < itemList.size()) {
      Model targetModel = itemList.get(itemPos);
      if (targetModel.getId() == itemId) {
        if ((flags & FLAG_ITEM) != 0) {
          rippleList = new RippleSubList(targetModel, this.listId);
          position = 0;
        } else {
          List<Model> models = new ArrayList<Model>();
          Set<ContentType> typeSet = setupSupportedType(targetModel);

          // Walks back while the parent is the same object and keeps models of supported types,
          // then reverses them. For [A,B,T,C] with B unsupported this gives [A], position 1, then
          // [A,T,C]. The target is always added, whatever its type.
          for (int i = itemPos - 1; i >= 0; i--) {
            if (itemList.get(i).getParent() != targetModel.getParent()) {
              break;
            }
            addToListIfSupport(itemList.get(i), models, typeSet);
          }
          Collections.reverse(models);
          position = models.size();
          models.add(targetModel);
          for (int i = itemPos + 1; i < itemList.size(); i++) {
            if (itemList.get(i).getParent() != targetModel.getParent()) {
              break;
            }
            addToListIfSupport(itemList.get(i), models, typeSet);
          }
          rippleList = new RippleSubList(models, this.listId);
        }
      }
    }
  }

  private void filterItems(List<Model> list) {
    if (itemPosition >= 0) {
      Model detailModel = list.get(itemPosition);
      if ((flags & FLAG_ITEM) != 0) {
        if (detailModel.getId() == itemId) {
          rippleList = new RippleSubList(detailModel, this.listId);
          position = 0;
        }
      } else {
        List<Model> models = new ArrayList<Model>();
        Set<ContentType> typeSet = setupSupportedType(detailModel);
        boolean includeSubItems = ((flags & FLAG_FILTER_SUB_ITEM) != 0);
        // Keeps every model of a supported type in list order, plus its sub-models when
        // FLAG_FILTER_SUB_ITEM is set. If the target's own type is not kept, findPosition returns
        // -1, which equals INVALID_POSITION.
        for (Model model : list) {
          addToListIfSupport(model, models, typeSet);
          if (includeSubItems) {
            for (Model subItem : model.getSubModels()) {
              addToListIfSupport(subItem, models, typeSet);
            }
          }
        }
        rippleList = new RippleSubList(models, this.listId);
        position = findPosition(models, itemId);
      }
    }
  }

  /**
   * Linear search that returns the first index with the id, or -1 when none matches.
   */
  private int findPosition(List<Model> list, long id){
    int index = -1;
    for(int i = 0; i < list.size(); i++){
      if(list.get(i).getId() == id){
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Collects the content types to keep, according to the filter flags.
   */
  private Set<ContentType> setupSupportedType(Model targetModel) {
    Set<ContentType> typeSet = new HashSet<ContentType>();
    // MODE_SHOW_ITEMS gives {APP, FEED}, and MODE_SHOW_ITEMS_SAME_TYPE with a FEED target gives
    // {FEED}; with none of these bits the set is empty and nothing is kept.
    if ((flags & FLAG_FILTER_SAME_CONTENT_TYPE) != 0) {
      typeSet.add(targetModel.getType());
    }
    if ((flags & FLAG_FILTER_APP) != 0) {
      typeSet.add(ContentType.APP);
    }
    if ((flags & FLAG_FILTER_FEED) != 0) {
      typeSet.add(ContentType.FEED);
    }
    return typeSet;
  }

  /**
   * Returns the model when it was appended and null otherwise; callers here ignore the result.
   */
  private static Model addToListIfSupport(Model detailModel, List<Model> models,
      Set<ContentType> typeSet) {
    Model model = null;
    if (typeSet.contains(detailModel.getType())) {
      model = detailModel;
    }
    if (model != null) {
      models.add(model);
    }
    return model;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the private Parcel constructor; the parameter flags are Parcel
   * flags, so the mode is written from this.flags.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(listId);
    dest.writeInt(itemPosition);
    dest.writeLong(itemId);
    dest.writeInt(this.flags);
    // A 1 or 0 marker tells the reader whether an anchor follows.
    if (anchor != null) {
      dest.writeInt(1);
      dest.writeParcelable(anchor, flags);
    } else {
      dest.writeInt(0);
    }
  }

  public static final Parcelable.Creator<DetailInfo> CREATOR = new Parcelable.Creator<DetailInfo>() {
    @Override
    public DetailInfo createFromParcel(Parcel source) {
      return new DetailInfo(source);
    }

    @Override
    public DetailInfo[] newArray(int size) {
      return new DetailInfo[size];
    }
  };

}
