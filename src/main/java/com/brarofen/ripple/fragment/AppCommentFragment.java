package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;

import com.brarofen.ripple_framework.util.ViewUtils;

public class AppCommentFragment extends Fragment{
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is a static layout with no logic of its own.
        return ViewUtils.inflate(container, R.layout.rip_app_comment);
    }

}
