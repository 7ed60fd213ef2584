/*
 * Launches OfflineActivity with no login set and idles the main looper, then checks that the title
 * shows the login-offline empty text. It then polls until the icon holds a BitmapDrawable and
 * checks that the bitmap is 48 pixels wide.
 */
package com.brarofen.ripple.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.activity.OfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offlined list of a logged-out user is its empty view: the login tip under its image.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinedFragmentTest {

  @Test
  public void aLoggedOutUsersOfflinedListShowsTheTipUnderItsImage() throws Exception {
    OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
    // The idle runs posted work, so the empty view is filled in before the title is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.empty_title_to_login_offline),
        ((TextView) activity.findViewById(R.id.title)).getText().toString());
    ImageView image = (ImageView) activity.findViewById(R.id.icon);
    long deadline = System.currentTimeMillis() + 20000;
    // instanceof is false for null, so the loop also keeps waiting while no drawable is set.
    while (!(image.getDrawable() instanceof BitmapDrawable)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no image");
      }
      Thread.sleep(10);
    }
    // the 48 x 48 placeholder of the id that OfflinedFragment names
    assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
  }
}
