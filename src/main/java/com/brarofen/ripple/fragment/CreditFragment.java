/*
 * Shows a credits layout that scrolls itself one pixel every 16 ms while a full wake lock keeps
 * the screen on. When the bottom is reached, a cover view appears and the lock is released and
 * cleared. The lock is created in onViewCreated, released in onStop, acquired again in onStart if
 * the field is still set, and dropped in onDestroyView. The static getter and setter let the
 * anonymous scroll Runnable read and clear the same field the lifecycle methods use.
 */
package com.brarofen.ripple.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brarofen.R;
import com.brarofen.ripple_framework.fragment.BaseFragment;

import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.util.ViewUtils;

public class CreditFragment extends BaseFragment
{
    /**
     * Null when no lock is owned. It is set in onViewCreated and cleared when the scroll ends or
     * the view is destroyed.
     */
    private PowerManager.WakeLock wakeLock;

    public static PowerManager.WakeLock getWakeLock(CreditFragment creditFragment)
    {
        return creditFragment.wakeLock;
    }

    public static PowerManager.WakeLock setWakeLock(CreditFragment creditFragment, PowerManager.WakeLock lock)
    {
        creditFragment.wakeLock = lock;
        return lock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return ViewUtils.inflate(container, R.layout.rip_fragment_credits);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (this.wakeLock != null)
        {
            if (this.wakeLock.isHeld())
            {
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // After the scroll has finished the field is null, so coming back to this screen does not
        // keep the screen on again.
        if (this.wakeLock != null && !this.wakeLock.isHeld())
        {
            this.wakeLock.acquire();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only the hold is dropped; the lock object stays so that onStart can take it again.
        if (this.wakeLock != null && this.wakeLock.isHeld())
        {
            this.wakeLock.release();
        }
    }

    @Override
    protected boolean initializePageUri(View view)
    {
        // The view is tagged with this page string for the shared logger. Returning true tells the
        // base fragment the page was handled.
        CommonDataContext.getInstance().getLogger().bindToPage(view, "ripple://credit");
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A lock left from an earlier view of this fragment is released and replaced, so only one
        // lock object exists at a time.
        if (this.wakeLock != null)
        {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        FragmentActivity activity = getActivity();
        getActivity();
        // Keep the screen on while the credits scroll
        this.wakeLock = ((PowerManager)activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "credits");
        // Acquired without a timeout, so it is held until onStop, the end of the scroll or
        // onDestroyView releases it.
        this.wakeLock.acquire();
        final View cover = view.findViewById(R.id.cover);
        final ScrollView scrollView = (ScrollView)view.findViewById(R.id.container);
        scrollView.setEnabled(false);
        // Posting defers the first step until the view is attached and laid out, so
        // canScrollVertically sees the measured content.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A pixel a frame while the view lives; at the end the cover shows and the screen may
                // sleep again.
                if (getView() == null)
                {
                    // Returning without posting again ends the loop once the fragment's view is
                    // gone.
                    return;
                }
                if (scrollView.canScrollVertically(1))
                {
                    scrollView.scrollBy(0, 1);
                    // Direction 1 means downward. One pixel every 16 ms is about one pixel per
                    // frame at 60 frames a second, roughly 60 pixels a second.
                    scrollView.postDelayed(this, 16);
                }
                else
                {
                    cover.setVisibility(View.VISIBLE);
                    if (getWakeLock(CreditFragment.this) != null)
                    {
                        if (getWakeLock(CreditFragment.this).isHeld())
                        {
                            getWakeLock(CreditFragment.this).release();
                        }
                        setWakeLock(CreditFragment.this, null);
                    }
                }
            }
        });
    }
}
