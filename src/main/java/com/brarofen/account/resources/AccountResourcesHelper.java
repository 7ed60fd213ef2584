/*
 * Resolves strings, drawables, colors and layouts by id. It prefers a Resources object installed
 * through setResources and otherwise falls back to the resources of the context from
 * AccountConfig.getContext(). The installed object sits in one static field shared by all callers,
 * so the latest setResources call applies process-wide.
 */
package com.brarofen.account.resources;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.brarofen.account.AccountConfig;

public class AccountResourcesHelper {

    private static Resources resources;

    public static Resources getResources() {
        return resources;
    }

    public static void setResources(Resources resources) {
        AccountResourcesHelper.resources = resources;
    }

    public static boolean isResourceValid() {
        return resources != null;
    }

    public static String getString(int id, Object... args) {
        // Formats with args only when at least one is passed; with neither installed resources nor
        // a context the result is null.
        return isResourceValid() ? (args != null && args.length > 0) ? resources.getString(id, args)
                : resources.getString(id) : (AccountConfig.getContext() != null ? (args != null && args.length > 0) ? AccountConfig
                .getContext().getString(id, args) : AccountConfig.getContext().getString(id)
                : null);
    }

    public static Drawable getDrawable(int id) {
        return isResourceValid() ? resources.getDrawable(id) : (AccountConfig.getContext() != null ? AccountConfig.getContext()
                .getResources().getDrawable(id) : null);

    }

    public static int getColor(int id) {
        // With no installed resources and no context this yields 0, which is also a legal color
        // value.
        return isResourceValid() ? resources.getColor(id) : (AccountConfig.getContext() != null ? AccountConfig.getContext()
                .getResources().getColor(id) : 0);

    }
    
    public static XmlResourceParser getLayout(int id) {
        return isResourceValid() ? resources.getLayout(id) : (AccountConfig.getContext() != null ? AccountConfig.getContext()
                .getResources().getLayout(id) : null);

    }


}
