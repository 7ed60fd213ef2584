/*
 * Each getListAdapter call returns a newly constructed CommonListAdapter.
 */
package com.brarofen.ripple_framework.adapter;

public class ListAdapterCreator {

  public CommonListAdapter getListAdapter() {
    return new CommonListAdapter();
  }

}
