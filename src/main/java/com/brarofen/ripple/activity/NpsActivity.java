/*
 * Shows the NPS rating screen and routes the user by score. One logging click listener serves the
 * submit and close buttons. Submitting with no rating shows a tip; a score of 7 or more hides the
 * content and offers a share dialog that finishes the activity on dismissal; a lower score opens
 * feedback and finishes. Each accepted rating is logged as a rate action.
 */
package com.brarofen.ripple.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple.view.NpsRatingBar;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.view.dialog.PhoenixAlertDialog;

public class NpsActivity extends BaseActivity {

  private NpsRatingBar ratingBar;

  private View submitBtn;
  private View closeBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rip_activity_nps);
    ratingBar = (NpsRatingBar) findViewById(R.id.rating_bar);
    submitBtn = findViewById(R.id.submit);
    closeBtn = findViewById(R.id.close);

    // doClick returns true only for an accepted submit, the one case that also sets rate logging;
    // close and an empty rating return false.
    LoggingClickListener clickListener = new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        boolean handled = false;
        switch (view.getId()) {
          case R.id.submit:
            int ratingScore = ratingBar.getRating();
            // A rating of zero or less counts as not chosen; 0 shows the tip and keeps the screen
            // open.
            if (ratingScore <= 0) {
              Toast.makeText(view.getContext(), R.string.nps_empty_tip, Toast.LENGTH_SHORT).show();
            } else {
              // The split is at 7: a score of 7 takes the share path, 6 the feedback path.
              if (ratingScore >= 7) {
                // 好评
                findViewById(R.id.content).setVisibility(View.GONE);
                new PhoenixAlertDialog.Builder(NpsActivity.this)
                    .setTitle(R.string.nps_share_ripple_confirm_title)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                        NavigationManager navigationManager =
                            (NavigationManager) CommonDataContext.getInstance().getServiceManager(
                                "navigation");
                        navigationManager.navigateToShareRipple(NpsActivity.this);
                      }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {

                      }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                      }
                    })
                    .show();
              } else {
                // 不好评
                String hint = view.getContext().getString(R.string.feedback_hint_bad);
                NavigationManager navigationManager =
                    (NavigationManager) CommonDataContext.getInstance().getServiceManager(
                        "navigation");
                navigationManager.navigateToFeedback(NpsActivity.this, FeedbackFragment.Type.NPS, hint);
                finish();
              }
              // Logged after either branch has started its dialog or navigation; the score is
              // recorded both as text and as a number.
              setLogging(view, Logger.Module.FEEDBACK, ViewLogPackage.Element.BUTTON,
                  ViewLogPackage.Action.RATE, String.valueOf(ratingScore), (long) ratingScore);
              handled = true;
            }
            break;
          case R.id.close:
            finish();
            break;
          default:
            break;
        }
        return handled;
      }
    };

    submitBtn.setOnClickListener(clickListener);
    closeBtn.setOnClickListener(clickListener);
  }
  
  @Override
  protected void applyTheme() {
  }

  @Override
  protected void pageLoaded() {
    // Binds page logs to the NPS page URI and records a page show.
    CommonDataContext.getInstance().getLogger().bindToPage(this, "ripple://feedback/nps").logPageShow(this);
  }

}
