package com.brarofen.ripple_framework.ripple.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brarofen.ripple_framework.adapter.FragmentStatePagerAdapter;
import com.brarofen.ripple_framework.fragment.IDetailPageHost;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a detail pager: one per model, each made by the host.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter {

  private final IDetailPageHost host;
  private List<Model> models = new ArrayList<Model>();

  public DetailPagerAdapter(IDetailPageHost host, FragmentManager fm) {
    super(fm);
    this.host = host;
  }

  /**
   * The pages change at the next notifyDataSetChanged().
   */
  public void setData(List<Model> models) {
    this.models = models == null ? new ArrayList<Model>() : models;
  }

  @Override
  public Fragment getItem(int position) {
    return host.createPage(position);
  }

  @Override
  public int getCount() {
    return models.size();
  }
}
