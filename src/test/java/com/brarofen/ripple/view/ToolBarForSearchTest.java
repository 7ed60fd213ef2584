/*
 * Drives the search toolbar inside the inflated search fragment layout through one keyword's life.
 * The close button is hidden while the input is empty and shown once it has text. Enter starts
 * SearchResultActivity with the keyword and the search type set earlier, and a second Enter with
 * the same keyword starts nothing. Close then empties the input and hides again.
 */
package com.brarofen.ripple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.ripple.search.activity.SearchResultActivity;
import com.brarofen.ripple_framework.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen's bar: Enter sends a new keyword to the result screen, once; the close
 * button clears the input.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolBarForSearchTest {

  @Test
  public void enterSearchesANewKeywordOnce() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setContentView(ViewUtils.inflate(activity, R.layout.rip_fragment_search));
    ToolBarForSearch bar = (ToolBarForSearch) activity.findViewById(R.id.ripple_search_toolbar);
    // Set before any search so that the started intent carries it; the check reads it back with -1
    // as the default, so a missing extra fails.
    bar.setSearchType(2);
    EditText input = (EditText) bar.findViewById(R.id.search_input);
    View close = bar.findViewById(R.id.close_btn);
    assertEquals(View.GONE, close.getVisibility());

    input.setText("weather");
    assertEquals(View.VISIBLE, close.getVisibility());
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    Intent search = shadowOf(activity).getNextStartedActivity();
    assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
    assertEquals("weather", search.getStringExtra("extra_keyword"));
    assertEquals(2, search.getIntExtra("extra_search_type", -1));

    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    // getNextStartedActivity removes the intent it returns, so null here means the second Enter,
    // with the keyword unchanged, started no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    close.performClick();
    assertEquals("", input.getText().toString());
    assertEquals(View.GONE, close.getVisibility());
  }
}
