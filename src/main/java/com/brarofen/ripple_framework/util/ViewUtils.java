/*
 * Small view helpers for setting a background by API level, inflating layouts, and adding and
 * removing floating windows through WindowManager. The showFloatingView overloads fill in defaults
 * and delegate down to the nine-argument form, which builds the window parameters and adds the
 * view. removeFloatingView takes the same view back off the screen. getCurItemView climbs the
 * parent chain to find the RecyclerView row that holds a view.
 */
package com.brarofen.ripple_framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewUtils {

    private ViewUtils() {}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable background) {
       // setBackground exists only from API 16; older releases have only setBackgroundDrawable.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           view.setBackground(background);
       } else {
           view.setBackgroundDrawable(background);
       }
   }

    public static View inflate(ViewGroup parent, int resId) {
        // Passing the parent with attachToRoot false applies the layout root's layout_ attributes
        // against that parent but does not add the view, which is left to the caller, such as a
        // RecyclerView adapter.
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    public static View inflate(Context context, int resId) {
        // With no root, the layout root's layout_ attributes produce no layout parameters, and the
        // view comes back unattached.
        return LayoutInflater.from(context).inflate(resId, null);
    }

    public static void showFloatingView(Context context, View view, boolean fullWidth, boolean typeToast) {
        // Defaults to bottom, horizontally centred.
        showFloatingView(context, view, fullWidth, typeToast, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void showFloatingView(Context context, View view, boolean fullWidth, boolean typeToast, boolean focusable, int gravity, int width, int height) {
        showFloatingView(context, view, fullWidth, typeToast, focusable, false, gravity, width, height);
    }

    public static void showFloatingView(Context context, View view, boolean fullWidth, boolean typeToast, boolean focusable, boolean portrait, int gravity, int width, int height) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = typeToast ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.TRANSLUCENT;
        // Touches outside the window's bounds pass to windows behind it. Unless the not-focusable
        // flag below is added, the window also takes key input.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!focusable) {
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wmParams.gravity = gravity;
        wmParams.width = width;
        wmParams.height = height;
        if (portrait) {
            wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (fullWidth) {
            // Applied after the width argument, so full width overrides it.
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // The view must not already be attached. It stays on screen until removeFloatingView is
        // called with this same view.
        wm.addView(view, wmParams);
    }

    public static void showFloatingView(Context context, View view, boolean fullWidth, boolean typeToast, int gravity) {
        showFloatingView(context, view, fullWidth, typeToast, false,
                gravity, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void removeFloatingView(Context context, View view) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(view);
    }

    /**
     * Returns v, or the ancestor of v, whose direct parent is a RecyclerView, which is the row
     * holding a view such as a button inside a list item. Returns null if the climb reaches a
     * parent that is null or not a View, as at the window root, before any RecyclerView.
     */
    public static View getCurItemView(View v) {
        View itemView = null;

        do {
            if (v.getParent() instanceof RecyclerView) {
                itemView = v;
                break;
            } else if (v.getParent() != null && (v.getParent() instanceof View)) {
                // Climb one level and test again.
                v = (View) v.getParent();
                continue;
            } else {
                break;
            }
        } while (true);

        return itemView;
    }

}
