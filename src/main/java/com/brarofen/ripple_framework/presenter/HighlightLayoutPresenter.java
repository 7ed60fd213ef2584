/*
 * Colours the root view's background with the model's icon image rgb value, or with the default
 * highlight colour when there is no such value.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class HighlightLayoutPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        if (hasIconImageRgb(model))
            helper().id(R.id.root).backgroundColor(model.getIconImage().rgbs);
        else
            helper()
                    .id(R.id.root)
                    .backgroundColor(
                            context().getResources().getColor(R.color.single_highlight_default_color));
    }

    /**
     * A value of -1 counts as no colour, the same as a null image or null rgb.
     */
    private static boolean hasIconImageRgb(Model model) {
        return model.getIconImage() != null && model.getIconImage().rgbs != null
                && model.getIconImage().rgbs != -1;
    }

}
