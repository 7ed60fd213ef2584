package com.brarofen.ripple.fragment;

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

/**
 * Credits screen that keeps the device awake and scrolls its content automatically while the view
 * exists.
 */
public class CreditFragment extends BaseFragment
{
    private PowerManager.WakeLock wakeLock;

    public static PowerManager.WakeLock getWakeLock(CreditFragment creditFragment)
    {
        return creditFragment.wakeLock;
    }

    /**
     * Returns the value it stores so a caller can assign and use it in one expression.
     */
    public static PowerManager.WakeLock setWakeLock(CreditFragment creditFragment, PowerManager.WakeLock paramWakeLock)
    {
        creditFragment.wakeLock = paramWakeLock;
        return paramWakeLock;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        return ViewUtils.inflate(paramViewGroup, R.layout.rip_fragment_credits);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the wake lock held since onViewCreated so the screen can sleep again after the
        // view is gone.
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
        if (this.wakeLock != null && !this.wakeLock.isHeld())
        {
            this.wakeLock.acquire();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (this.wakeLock != null && this.wakeLock.isHeld())
        {
            this.wakeLock.release();
        }
    }

    @Override
    protected boolean initializePageUri(View paramView)
    {
        CommonDataContext.getInstance().getLogger().bindToPage(paramView, "ripple://credit");
        return true;
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle)
    {
        super.onViewCreated(paramView, paramBundle);
        // Any earlier lock is released before a new one is taken, so recreating the view never
        // leaves two locks held.
        if (this.wakeLock != null)
        {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        FragmentActivity localActivity = getActivity();
        getActivity();
        // Keep the screen on while the credits scroll
        this.wakeLock = ((PowerManager)localActivity.getSystemService("power")).newWakeLock(26, "credits");
        this.wakeLock.acquire();
        final View localView = paramView.findViewById(R.id.cover);
        final ScrollView localScrollView = (ScrollView)paramView.findViewById(R.id.container);
        // Disabling the scroll view leaves scrolling to the posted runnable.
        localScrollView.setEnabled(false);
        // Posting defers the scroll until after layout, when the scroll view has its size.
        localScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A pixel a frame while the view lives; at the end the cover shows and the screen may
                // sleep again.
                if (getView() == null)
                {
                    return;
                }
                if (localScrollView.canScrollVertically(1))
                {
                    localScrollView.scrollBy(0, 1);
                    localScrollView.postDelayed(this, 16);
                }
                else
                {
                    localView.setVisibility(View.VISIBLE);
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
