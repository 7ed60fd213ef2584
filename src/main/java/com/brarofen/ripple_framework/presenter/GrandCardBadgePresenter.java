/*
 * Clears the badge image (resource 0) for design-award, publish and new-product badge types, and
 * passes every other type to the common badge binding.
 */
package com.brarofen.ripple_framework.presenter;

import android.widget.ImageView;

import com.brarofen.ripple_framework.util.BadgeUtil;

public class GrandCardBadgePresenter extends CommonPresenter {

    @Override
    protected void bindBadge(ImageView view, BadgeUtil.BadgeType type) {
        if (type == BadgeUtil.BadgeType.DESIGN_AWARD || type == BadgeUtil.BadgeType.PUBLISH
                || type == BadgeUtil.BadgeType.NEW_PRODUCT) {
            view.setImageResource(0);
        } else {
            super.bindBadge(view, type);
        }
    }
    
}
