/*
 * Drives NpsActivity's rating bar and submit button through four cases. With nothing picked,
 * submit keeps the screen open; a rating of 8 asks for confirmation and starts ShareActivity with
 * type RIPPLE; a rating of 3 finishes at once. A drag from the fifth cell past the bar's end
 * settles on 10. The share test then builds the sheet from the started intent and reads the copied
 * link from the clipboard.
 */
package com.brarofen.ripple.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.brarofen.R;
import com.brarofen.ripple.view.NpsRatingBar;
import com.brarofen.ripple.wxapi.ShareActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 0-10 rating: nothing picked stays; 7 and above offers to share Ripple, whose share sheet
 * copies the reading link; below 7 goes to the feedback and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NpsActivityTest {

  /** Clicks count once the app's clock is past the listeners' 300 ms guard against double taps. */
  private static NpsActivity open() {
    NpsActivity nps = Robolectric.buildActivity(NpsActivity.class).setup().get();
    idle(1);
    return nps;
  }

  /**
   * Advances the main looper's clock by the given number of seconds, running every task due in
   * that span.
   */
  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void aHighRatingOffersTheShareSheetWhichCopiesTheLink() {
    NpsActivity nps = open();
    nps.findViewById(R.id.submit).performClick();
    // With no rating picked, the submit leaves the activity open.
    assertFalse(nps.isFinishing());

    ((NpsRatingBar) nps.findViewById(R.id.rating_bar)).setRating(8);
    // Time passes again so the second submit lands past the guard started by the first click.
    idle(1);
    nps.findViewById(R.id.submit).performClick();
    // 8 is at or above 7, so the submit raises a confirmation dialog instead of finishing.
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button's effect is posted, so the looper is drained before the started intent
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent share = shadowOf(nps).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    assertEquals("RIPPLE", share.getStringExtra(ShareActivity.EXTRA_SHARE_TYPE));
    assertTrue(nps.isFinishing());

    ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
    idle(1);
    sheet.findViewById(R.id.link).performClick();
    ClipboardManager clipboard =
        (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copied link is the text of the primary clip's first item.
    String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    // Only the prefix and the campaign suffix are fixed; the utm_source value between them is not
    // checked.
    assertTrue(link, link.startsWith("http://reader.example/reading/?utm_source="));
    assertTrue(link, link.endsWith("&utm_campaign=copy"));
  }

  @Test
  public void aLowRatingGoesToTheFeedbackAndCloses() {
    NpsActivity nps = open();
    ((NpsRatingBar) nps.findViewById(R.id.rating_bar)).setRating(3);
    nps.findViewById(R.id.submit).performClick();
    // 3 is below 7, so the submit finishes the screen at once without a dialog.
    assertTrue(nps.isFinishing());
  }

  @Test
  public void aDragPastTheLastItemKeepsTheHighestRating() {
    NpsActivity nps = open();
    NpsRatingBar bar = (NpsRatingBar) nps.findViewById(R.id.rating_bar);
    // Every touch is at half the bar's height, inside its vertical bounds.
    float y = bar.getHeight() / 2f;
    float pastEnd = bar.getWidth() + 20;
    bar.dispatchTouchEvent(
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getChildAt(4).getLeft() + 1, y, 0));
    assertEquals(5, bar.getRating());
    // The move and release are 20 px past the bar's width; the rating then reads 10, the highest
    // value, and not the 5 first picked.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, pastEnd, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, pastEnd, y, 0));
    assertEquals(10, bar.getRating());
  }
}
