/*
 * Carries out an Action when a view is clicked and logs what it did. doClick makes sure a Context
 * is available, gets the navigation service, and then either sends a request or navigates,
 * depending on action.type. Each branch then calls setLogging. setLogging sends the log through
 * the superclass when there is a view, or straight to the logger when there is not.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;

import javax.annotation.Nullable;

public class ActionLoggingClickListener extends LoggingClickListener
{
    private Action action;
    private Context context;
    private Model model;
    private String title;

    /**
     * The context may be null here; ensureContext fills it in on the first click and keeps it for
     * later clicks.
     */
    public ActionLoggingClickListener(Action action, Model model, String title, Context context)
    {
        super(model);
        this.context = context;
        this.model = model;
        this.title = title;
        this.action = action;
    }

    public ActionLoggingClickListener(Action action, Model model, String title)
    {
        this(action, model, title, null);
    }

    public ActionLoggingClickListener(Action action, Model model)
    {
        this(action, model, null, null);
    }

    @Override
    public boolean doClick(View view)
    {
        // The result becomes true only when both the action and the view are non-null. A null
        // action does nothing and returns false.
        boolean result = false;
        if (action != null)
        {
            // This has to run before any navigation call, because every call below passes context.
            ensureContext(view);
            if (view != null) {
                result = true;
            }

            NavigationManager nm = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
            // Only a null type uses the title, through the three-argument navigateTo.
            if (action.type == null) {
                nm.navigateTo(context, action, title);
                setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, action.intent, null);
            } else {
                switch (action.type)
                {
                    // Type 13 sends a request instead of navigating and is logged as CLOSE, not
                    // REDIRECT.
                    case 13:
                        nm.sendRequest(context, action);
                        setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.CLOSE, action.intent, null);
                        break;
                    default:
                        nm.navigateTo(context, action);
                        setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON, ViewLogPackage.Action.REDIRECT, action.intent, null);
                }
            }
        }
        return result;
    }

    /**
     * The context is chosen in this order: the one given to the constructor, then the view's
     * context, then the application instance. It is set only while still null.
     */
    private void ensureContext(View view)
    {
        if (context == null)
        {
            if (view != null)
                context = view.getContext();
            else
                context = RippleApplication.getInstance();
        }
    }

    /**
     * Without a view, the log goes to logViewTask, which takes no element, so element is not
     * recorded on that path. Returns this so calls can be chained.
     */
    @Override
    public LoggingClickListener setLogging(View view, @NonNull Logger.Module module, @NonNull ViewLogPackage.Element element, @NonNull ViewLogPackage.Action action, @NonNull String title, @Nullable Long value)
    {
        if (view != null)
            super.setLogging(view, module, element, action, title, value);
        else
            CommonDataContext.getInstance().getLogger().logViewTask(module, action, title, value);
        return this;
    }
}
