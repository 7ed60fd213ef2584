package com.brarofen.ripple.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.ripple.activity.OfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offlined list of a logged-out user is its empty view: the login tip under its image.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinedFragmentTest {

  @Test
  public void aLoggedOutUsersOfflinedListShowsTheTipUnderItsImage() throws Exception {
    OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.empty_title_to_login_offline),
        ((TextView) activity.findViewById(R.id.title)).getText().toString());
    // the image it names (a res:/// uri) is a bitmap of the app
    OfflinedFragment page = (OfflinedFragment) activity.getSupportFragmentManager()
        .findFragmentById(android.R.id.content);
    int image = Integer.parseInt(Uri.parse(page.getEmptyImage()).getPath().substring(1));
    assertTrue(activity.getResources().getDrawable(image) instanceof BitmapDrawable);
  }
}
