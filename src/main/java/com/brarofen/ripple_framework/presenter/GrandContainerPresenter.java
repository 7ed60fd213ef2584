/*
 * Delegates binding to one nested card presenter. The model's first sub-model must use the
 * SINGLE_GRAND template. Otherwise debug builds throw and other builds skip the bind. The child
 * presenter is created lazily on the first valid bind, reused on later binds, and unbound along
 * with this presenter.
 */
package com.brarofen.ripple_framework.presenter;

import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.ui.CardPresenter;
import com.brarofen.ripple_framework.model.Model;

public class GrandContainerPresenter extends BasePresenter {

    private CardPresenter singlePresenter;
    
    @Override
    protected void bind(Model model) {
        if (CollectionUtils.isEmpty(model.getSubModels())
                || model.getSubModels().get(0).getTemplate() != TemplateTypeEnum.TemplateType.SINGLE_GRAND) {
            if (GlobalConfig.isDebug()) {
                throw new IllegalArgumentException(
                        "GRAND_CONTAINER must contains SINGLE_GRAND with subModels");
            } else {
                return;
            }
        }
        if (singlePresenter == null) {
            singlePresenter =
                    CardPresenterFactory.createGrandCardPresenter(helper().getViewGroup(), page());
        }
        // Only the first sub-model is bound; any further sub-models are ignored.
        singlePresenter.bind(model.getSubModels().get(0));
    }
    
    @Override
    public void unbind() {
        super.unbind();
        if (singlePresenter != null) {
            singlePresenter.unbind();
        }
    }

}
