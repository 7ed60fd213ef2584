/*
 * Tests the sign-in prompts on a BaseActivity whose content is a bare FrameLayout. The first test
 * shows LoginBottomBar twice and checks that there is only one bar, follows its register button to
 * OnboardActivity and closes it. It then calls showIfExist twice: first to bring the bar back,
 * then to get the tip dialog, whose positive button also opens onboarding. The second test shows
 * TipWindow's login tip, checks its title, and checks that its login button dismisses it and
 * starts onboarding for a result with request_code 0.
 */
package com.brarofen.ripple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.activity.OnboardActivity;
import com.brarofen.ripple_framework.activity.BaseActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a signed-out user is asked to do: the bottom bar and the login tip window lead to the
 * onboarding screen, and the bar, once closed, gives way to the tip dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPromptTest {

  private BaseActivity activity;
  /**
   * The container both prompts attach to; it is the activity's whole content, so its child count
   * reflects only the prompts.
   */
  private FrameLayout page;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    page = new FrameLayout(activity);
    activity.setContentView(page);
    // A click within 300 ms of the last counts for none.
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
  }

  @Test
  public void theBottomBarSignsUpAndOnceClosedTheTipDialogAsks() {
    // Showing twice while leaving one child below shows that show does not add a second bar.
    LoginBottomBar.show(page);
    LoginBottomBar.show(page);
    assertEquals(1, page.getChildCount());
    View bar = page.findViewById(R.id.login_bottom_bar);
    bar.findViewById(R.id.register).performClick();
    assertEquals(OnboardActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Closing hides the bar but keeps it in the page, which is what lets showIfExist find it
    // again.
    bar.findViewById(R.id.close).performClick();
    assertEquals(View.GONE, bar.getVisibility());
    // Hidden, it comes back; shown, the tip comes as a dialog, which signs up too.
    LoginBottomBar.showIfExist(activity, R.string.login_to_share_image);
    assertEquals(View.VISIBLE, bar.getVisibility());
    // With the bar already visible, this second call takes the dialog route instead.
    LoginBottomBar.showIfExist(activity, R.string.login_to_share_image);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The positive button's activity start is only seen after the main looper has been idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(OnboardActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theTipWindowLogsIn() {
    TipWindow.showLoginTip(page, R.string.login_to_follow, R.drawable.nux_addmore);
    // Idling lets the popup finish showing before it is fetched from the application's shadow.
    shadowOf(Looper.getMainLooper()).idle();
    PopupWindow tip = shadowOf(activity.getApplication()).getLatestPopupWindow();
    assertTrue(tip.isShowing());
    assertEquals(activity.getString(R.string.login_to_follow),
        ((TextView) tip.getContentView().findViewById(R.id.title)).getText().toString());

    tip.getContentView().findViewById(R.id.login).performClick();
    assertFalse(tip.isShowing());
    // This is the next activity started for a result; getIntExtra defaults to -1, so a missing
    // request_code would fail the check below.
    Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(OnboardActivity.class.getName(), login.getComponent().getClassName());
    assertEquals(0, login.getIntExtra("request_code", -1));
  }
}
