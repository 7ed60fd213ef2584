/*
 * Binds a gift card's click behaviour to the model's action. The target is the action's intent, or
 * its url when the intent is empty. With no action, or neither value set, the view gets no click
 * listener and only a logging tag and the model are attached to it. Otherwise a logging click
 * listener asks the navigation service to open the model, passing this presenter's view, and it
 * logs the resolved target with the gift id.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;

public class GiftCardActionPresenter extends CardActionPresenter {
    @Override
    protected void bind(final Model model) {
        if (model == null) {
            return;
        }
        // Intent wins over url. For example, intent "" and url "x" give "x", and both empty give
        // null.
        String viewUrl = model.getAction() == null ? null : (TextUtils.isEmpty(model.getAction().intent)
                ? (TextUtils.isEmpty(model.getAction().url) ? null : model.getAction().url) : model.getAction().intent);
        if (viewUrl == null) {
            // Clearing the listener stops a listener from an earlier bind of a reused view from
            // still firing.
            view().setOnClickListener(null);
            CommonDataContext.getInstance().getLogger().bindViewTagTo(view(), Logger.Module.UI,
                    ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT, model.getTitle(),
                    model.getGiftDetail().id).bindModelTo(view(), model);
        } else {
            LoggingClickListener eventListener = new LoggingClickListener(model) {
                @Override
                public boolean doClick(View view) {
                    boolean handled;
                    // The action is read again at click time. If it has become null by then, the
                    // click is reported as unhandled and no navigation happens.
                    if (model.getAction() == null) {
                        handled = false;
                    } else {
                        INavigationManager manager =
                                (INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
                        manager.navigateTo(view.getContext(), model, GiftCardActionPresenter.this.view());
                        handled = true;
                    }
                    return handled;
                }
            };
            // The logged target is viewUrl as resolved at bind time, not re-read at click time.
            eventListener.setLogging(view(), Logger.Module.UI, ViewLogPackage.Element.CARD, 
                    ViewLogPackage.Action.REDIRECT, viewUrl, model.getGiftDetail().id);
            view().setOnClickListener(eventListener);
        }
    }
}
