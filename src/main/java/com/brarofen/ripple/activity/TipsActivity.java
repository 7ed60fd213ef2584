/*
 * Runs a two-step tip overlay. On start the first tip fades in over 300 ms, with its title built
 * from the account's nickname, and the second tip stays hidden. Closing the first tip, by its
 * button or by back, hides it and fades the second in. Closing the second finishes the activity
 * with no exit animation. The static getters let the anonymous click listener reach the two tip
 * views.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;

public class TipsActivity extends FragmentActivity
{
    /**
     * Closing the first tip fades the second in; closing the second ends the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Only the two close buttons use this listener, so any click that is not on the first
            // close button comes from the second one and ends the screen.
            if (view.getId() == R.id.close_tip1)
            {
                getTip1(TipsActivity.this).setVisibility(View.GONE);
                View tip = getTip2(TipsActivity.this);
                tip.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in);
                // The 300 ms set here replaces whatever duration the fade_in resource declares, so
                // both tips fade in at the same speed.
                animation.setDuration(300L);
                tip.startAnimation(animation);
            }
            else
            {
                finish();
            }
        }
    };
    private View tip1;
    private View tip2;

    public static View getTip2(TipsActivity tipsActivity)
    {
        return tipsActivity.tip2;
    }

    public static View getTip1(TipsActivity tipsActivity)
    {
        return tipsActivity.tip1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rip_layout_tip);
        // The window takes the platform's toast animation style for its own enter and exit.
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        this.tip1 = findViewById(R.id.tip1);
        this.tip2 = findViewById(R.id.tip2);
        ((TextView)findViewById(R.id.tip1_title)).setText(getString(R.string.welcome_user, new Object[] { AccountConfig.getWDJNickName() }));
        ((TextView)findViewById(R.id.tip1_subtitle)).setText(R.string.avatar_tip_subtitle);
        ((TextView)findViewById(R.id.tip2_title)).setText(R.string.discovery);
        ((TextView)findViewById(R.id.tip2_subtitle)).setText(R.string.fab_tip_subtitle);
        View closeTip1 = findViewById(R.id.close_tip1);
        View closeTip2 = findViewById(R.id.close_tip2);
        // Only the first tip shows at start.
        this.tip1.setVisibility(View.VISIBLE);
        this.tip2.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in);
        animation.setDuration(300L);
        this.tip1.startAnimation(animation);
        closeTip1.setOnClickListener(this.clickListener);
        closeTip2.setOnClickListener(this.clickListener);
    }

    @Override
    public void onBackPressed()
    {
        // While the first tip is showing, back behaves like its close button
        if (this.tip1.getVisibility() == View.VISIBLE)
        {
            // The click goes through the same listener as a tap on the button, so back while the
            // first tip shows moves on to the second tip. After that, back reaches super and
            // closes the screen.
            findViewById(R.id.close_tip1).performClick();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called right after finish so the activity leaves with no transition animation, which
        // replaces the toast-style exit.
        overridePendingTransition(0, 0);
    }
}
