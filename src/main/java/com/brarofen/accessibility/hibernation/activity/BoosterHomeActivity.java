/*
 * Hosts the hibernation screens as fragments stacked on the content view, showing the onboarding
 * page on the first launch and the booster page afterwards. Fragments reach showOnBoard and
 * showBoost through BoosterActivityCallback, and each added fragment gets its own back stack
 * entry. Back on the last entry closes the activity, and an incoming intent carrying
 * EXTRA_FINISH_SELF closes a running instance.
 */
package com.brarofen.accessibility.hibernation.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.brarofen.accessibility.hibernation.fragment.BoosterHomeFragment;
import com.brarofen.accessibility.hibernation.fragment.OnBoardFragment;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.accessibility.utils.SystemBarTintManager;
import com.brarofen.ripple_framework.accessibility.R;

public class BoosterHomeActivity extends FragmentActivity implements BoosterActivityCallback {

    /**
     * Boolean extra read in onNewIntent; when true, the running instance finishes instead of
     * handling the new intent.
     */
    public static final String EXTRA_FINISH_SELF = "EXTRA_FINISH_SELF";

    private FragmentManager fragmentManager;

    private BoosterHomeFragment boosterHomeFragment;

    private OnBoardFragment onBoardFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean finishSelf = intent.getBooleanExtra(EXTRA_FINISH_SELF, false);
        if (finishSelf) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // With one entry left, popping it would leave an empty content view, so back closes the
        // activity. With two or more, e.g. onboarding opened over the booster page, back pops the
        // top fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tinting applies only from KitKat, matching the status bar spacers the booster fragment
        // shows on the same versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black_20_transparency);
        }

        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragments already on the back stack, so
        // adding them again would stack duplicates.
        if (savedInstanceState != null) {
            return;
        }

        // The flag is set right after the onboarding is queued, so it appears only on the first
        // launch; later launches go straight to the booster page.
        if (!AccessibilityConfig.isHibernationOnBoardShow()) {
            showOnBoard();
            AccessibilityConfig.setKeyShowHibernationOnBoard(true);
        } else {
            showBoost();
        }
    }

    @Override
    public void showOnBoard() {
        if (onBoardFragment == null) {
            onBoardFragment = new OnBoardFragment();
        }

        // The back stack entry lets back return to the booster page when onboarding is opened from
        // its info button.
        fragmentManager.beginTransaction().addToBackStack(OnBoardFragment.class.getName())
                .add(android.R.id.content, onBoardFragment).commit();
    }

    @Override
    public void showBoost() {
        if (boosterHomeFragment == null) {
            boosterHomeFragment = new BoosterHomeFragment();
        }

        // Keeps the same fragment instance from being added twice.
        if (!boosterHomeFragment.isAdded()) {
            fragmentManager.beginTransaction().addToBackStack(BoosterHomeFragment.class.getName())
                    .add(android.R.id.content, boosterHomeFragment).commit();
        }
    }

}
