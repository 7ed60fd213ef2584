package com.brarofen.ripple_framework.fragment;

import android.support.v4.app.Fragment;

import com.brarofen.ripple_framework.model.Model;

public interface IDetailPageHost {

    /**
     * Argument key for the page index handed to a detail page.
     */
    public final static String EXTRA_POSITION = "position";

    /**
     * createPage by position
     *
     * @param position the page index
     * @return the page of the position
     */
    Fragment createPage(int position);

    /**
     * Returns the model bound to a page created by this host.
     */
    Model fetchModel(Fragment page);

    void putModel(Fragment page, int position);
}
