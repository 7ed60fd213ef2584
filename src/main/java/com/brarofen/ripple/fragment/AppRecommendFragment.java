/*
 * Inflates the recommend tab's layout, logs the page through PageLogger, and places a nested
 * recommend-list fragment into the recommend_list container. That fragment has the same simple
 * name but comes from another package, so it is written fully qualified.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;

import com.brarofen.ripple_framework.util.ViewUtils;

import internal.PageLogger;

public class AppRecommendFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = ViewUtils.inflate(container, R.layout.rip_app_recommend);
        PageLogger.getInstance().logPage(rootView, "COMMENT");
        // The recommended apps' list of the app store, once per tab.
        if (getChildFragmentManager().findFragmentById(R.id.recommend_list) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.recommend_list,
                new com.brarofen.ripple.av.fragment.AppRecommendFragment()).commit();
        }
        return rootView;
    }
}
