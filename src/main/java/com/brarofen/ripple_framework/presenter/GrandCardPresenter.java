/*
 * Binds a large card. It loads the first entity cover image and shows a mask over it when there is
 * text or an apk list to display. It picks light or dark text colours and badge icon depending on
 * whether the model has covers. Models without apk entries show only the title2 and sub_title2
 * pair. Models with apk entries show title, icon, description and an install button, whose
 * presenter is either a styled redirect presenter for design-award actions or one from the
 * presenter factory. Finally, the icon and description container margins are sized from a quarter
 * of the screen width.
 */
package com.brarofen.ripple_framework.presenter;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.Image;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.action.ActionType;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.manager.IActionPresenterFactory;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;
import com.brarofen.ripple_framework.util.DisplayUtil;

import java.util.List;

public class GrandCardPresenter extends BasePresenter {
    
    @Override
    protected void bind(Model model) {
        // The factory is fetched up front but is used only in the apk branch below.
        final IActionPresenterFactory factory =
                (IActionPresenterFactory) CommonDataContext.getInstance().getServiceManager("presenter");
        // view cover
        SimpleDraweeView coverView = (SimpleDraweeView) helper().id(R.id.cover).getView();
        List<Image> covers = model.getEntity().cover;
        // Without a usable first cover URL the cover view is not touched here.
        if (!CollectionUtils.isEmpty(covers) && !TextUtils.isEmpty(covers.get(0).url)) {
            coverView.setImageURI(Uri.parse(covers.get(0).url));
        }
        
        // set mask visibility
        if (!CollectionUtils.isEmpty(covers) && !TextUtils.isEmpty(covers.get(0).url)
                && (!TextUtils.isEmpty(model.getTitle()) || !TextUtils.isEmpty(model.getSubTitle())
                        || !CollectionUtils.isEmpty(model.getAppDetail().apk))) {
            // The mask appears only when there is a cover URL and also something to show over it:
            // a title, a subtitle or a non-empty apk list.
            helper().id(R.id.mask).visibility(View.VISIBLE);
        } else {
            helper().id(R.id.mask).visibility(View.GONE);
        }
        
        // Both views are reset to visible first, so that the title check below starts from a known
        // state on every bind.
        helper().id(R.id.icon_container).visibility(View.VISIBLE);
        helper().id(R.id.action_button).visibility(View.VISIBLE);

        // The check is for null, not empty, so an empty title still hides the action button. A
        // null title leaves both views visible.
        if (model.getTitle() != null) {
            if (TextUtils.isEmpty(model.getIcon())) {
                helper().id(R.id.icon_container).visibility(View.INVISIBLE);
                helper().id(R.id.action_button).visibility(View.INVISIBLE);
            } else {
                helper().id(R.id.action_button).visibility(View.INVISIBLE);
            }
        }
        
        // The colour choice reads model.getCovers(), which is a separate accessor from the entity
        // cover list used for the image and mask above.
        if (!CollectionUtils.isEmpty(model.getCovers()) && !TextUtils.isEmpty(model.getCovers().get(0).url)) {
            helper().id(R.id.title).textColorId(R.color.text_cell_title_white);
            helper().id(R.id.title2).textColorId(R.color.text_headline_white);
            helper().id(R.id.sub_title).textColorId(R.color.text_cell_title_white);
            helper().id(R.id.sub_title2).textColorId(R.color.text_caption3_white);
            helper().id(R.id.description).textColorId(R.color.text_caption3_white);
            // Passing true selects the light icon variant, which pairs with the white text
            // colours.
            helper().id(R.id.default_icon).getImageView().setImageResource(getIcon(model, true));
        } else {
            helper().id(R.id.title).textColorId(R.color.text_cell_title);
            helper().id(R.id.title2).textColorId(R.color.text_headline);
            helper().id(R.id.sub_title).textColorId(R.color.text_cell_title);
            helper().id(R.id.sub_title2).textColorId(R.color.text_caption3);
            helper().id(R.id.description).textColorId(R.color.text_caption3);
            helper().id(R.id.default_icon).getImageView().setImageResource(getIcon(model, false));
        }
        // set title and subtitle
        if (CollectionUtils.isEmpty(model.getAppDetail().apk)) {
            // show title and subtitle, hide others.
            helper().id(R.id.title2).text(model.getTitle());
            // Texts are set even when null. Only the title2 pair is made visible in this branch.
            helper().id(R.id.sub_title2).text(model.getSubTitle());
            // hide others
            helper().id(R.id.title).visibility(View.GONE).id(R.id.sub_title)
            .visibility(View.GONE).id(R.id.description).visibility(View.GONE).id(R.id.icon)
            .visibility(View.GONE).id(R.id.button_install1).visibility(View.GONE)
            .id(R.id.default_icon).visibility(View.GONE).id(R.id.title2).visibility(View.VISIBLE)
            .id(R.id.sub_title2).visibility(View.VISIBLE);
        } else {
            // show title image subtitle description. hide title2 and subtitle2.
            String title = model.getTitle();
            // Falls back to the app title when the model title is empty; if both are empty title
            // stays empty.
            if (TextUtils.isEmpty(title)) {
                title = model.getAppDetail().title;
            }
            // When both titles are empty, the title view's text is left as it was.
            if (!TextUtils.isEmpty(title)) {
                helper().id(R.id.title).text(title);
            }
            helper().id(R.id.title).visibility(View.VISIBLE).id(R.id.sub_title)
            .visibility(View.VISIBLE).id(R.id.description).visibility(View.VISIBLE)
            .id(R.id.icon).visibility(View.VISIBLE).id(R.id.button_install1)
            .visibility(View.VISIBLE).id(R.id.default_icon).visibility(View.VISIBLE)
            .id(R.id.title2).visibility(View.GONE).id(R.id.sub_title2)
            .visibility(View.GONE);
            Action action = model.getAction();
            // The type is compared with the enum ordinal, so the declaration order of ActionType
            // must match the numeric action type codes.
            if (action != null && action.type != null
                    && action.type.intValue() == ActionType.DESIGN_AWARD.ordinal()) {
                // The button keeps its existing text unless the action supplies a non-empty one.
                if (!TextUtils.isEmpty(action.text)) {
                    helper().id(R.id.button_install1).text(action.text);
                }
                // The install button's presenter is swapped for a redirect presenter that logs as
                // a UI button.
                group().replace(R.id.button_install1,
                        new RedirectActionPresenter(Logger.Module.UI, ViewLogPackage.Element.BUTTON) {
                            @Override
                            protected void bind(Model model) {
                                super.bind(model);
                                // The background is set after the redirect binding has run.
                                view().setBackgroundResource(R.drawable.jupiter_button_bg);
                            }
                        });
            } else {
                group().replace(R.id.button_install1, factory.createActionButtonPresenter());
            }
        }
        // adjust margins
        Resources res = helper().getContext().getResources();
        int screenWidth = DisplayUtil.getScreenWidth(helper().getContext());
        // For example, a 1080px screen gives 270, and with a 30px base dimen the width is 240.
        int width = (screenWidth / 4) - res.getDimensionPixelSize(R.dimen.card_grand_right_margin_base);
        helper().id(R.id.icon_container).marginPixel(0, 0, width, 0);
        // The description's right margin clears the icon area plus an extra gap; for example, 240
        // plus a 16px dimen gives 256.
        int nameMarginRight = width + res.getDimensionPixelSize(R.dimen.card_grand_description_margin_right);
        int nameMarginLeft = res.getDimensionPixelSize(R.dimen.card_grand_description_margin_left);
        helper().id(R.id.description_container).marginPixel(nameMarginLeft, 0, nameMarginRight, 0);
    }

    /**
     * A null badge and any badge other than publish or design-award use the card's default icon.
     * hasCover picks the light variant over the dark one.
     */
    private int getIcon(Model model, boolean hasCover) {
        BadgeUtil.BadgeType type = BadgeUtil.getBadge(model);
        if (type == null)
            return hasCover ? R.drawable.ic_grandcard_light : R.drawable.ic_grandcard_dark;
        switch (type) {
            case PUBLISH:
                return hasCover ? R.drawable.ic_publish_light : R.drawable.ic_publish_dark;
            case DESIGN_AWARD:
                return hasCover ? R.drawable.ic_designaward_light : R.drawable.ic_designaward_dark;
            default:
                return hasCover ? R.drawable.ic_grandcard_light : R.drawable.ic_grandcard_dark;
        }
    }

}
