/*
 * Declares a container of DataList objects that are added, found and removed by list ID, with a
 * call to clear them all.
 */
package com.brarofen.ripple_framework.model;

import com.brarofen.nirvana.framework.network.page.DataList;

public interface RippleListHolder {

  DataList addList(DataList list);

  DataList removeList(String listId);

  DataList findList(String listId);

  void clearList();

}
