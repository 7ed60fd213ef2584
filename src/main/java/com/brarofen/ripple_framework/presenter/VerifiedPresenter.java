/*
 * Shows the verified badge ImageView only for verified models and hides it otherwise. The white
 * variant is used when the model's first cover has a non-empty URL.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;

public class VerifiedPresenter extends BasePresenter
{
    @Override
    protected void bind(Model model)
    {
        ImageView view = (ImageView) view();
        if (BadgeUtil.isVerified(model))
        {
            view.setVisibility(View.VISIBLE);
            // An empty cover list or a blank first URL both select the standard badge.
            if(!CollectionUtils.isEmpty(model.getCovers()) && (!TextUtils.isEmpty(model.getCovers().get(0).url)))
            {
                view.setImageResource(R.drawable.verified_grand_white);
            }
            else
            {
                view.setImageResource(R.drawable.verified_grand);
            }
        }
        else
        {
            view.setVisibility(View.GONE);
        }
        
    }

}
