/*
 * Tests AppsFragment inside a Robolectric BaseActivity. One test serves an index of two TAB
 * entities and waits until the ViewPager gets an adapter, then checks the page count and the tab
 * titles gathered from the sliding tab strip. The other serves nothing and reaches the fragment's
 * private dataSource and its list by reflection to hear of a load error, then checks that the
 * pager still has no adapter. Both wait in the same way: they idle the main looper in a loop with
 * a 20-second deadline.
 */
package com.brarofen.ripple.fragment;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps page: a tab and a page for each tab the server lists; a refused list leaves it
 * without tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

  @Rule public StandInRule server = new StandInRule();

  /**
   * commitNow attaches the fragment synchronously, so its view exists as soon as this returns.
   */
  private AppsFragment open() {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    AppsFragment fragment = new AppsFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  private static Entity tab(long id) {
    return new Entity.Builder().id(id).title("tab" + id).template_type(TemplateType.TAB)
        .action(new Action.Builder().intent("ripple://apps/" + id)
            .url("http://api.example/api/v2/apps/tab" + id + ".proto").build()).build();
  }

  @Test
  public void showsATabForEachListedTab() throws Exception {
    // Two TAB entities with has_more false, written under the path that the fragment's index
    // request is expected to ask for.
    server.write("api.example/api/v2/apps/index.proto", new HttpResponse.Builder()
        .entity(Arrays.asList(tab(1L), tab(2L))).has_more(false).build().toByteArray());
    AppsFragment fragment = open();
    ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
    // Idling runs the tasks queued on the main looper; sleeping between rounds gives any work off
    // the main thread time to post its result. The 20-second deadline turns a load that never
    // arrives into a failure rather than a hang.
    long deadline = System.currentTimeMillis() + 20000;
    while (pager.getAdapter() == null) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no tabs");
      }
      Thread.sleep(10);
    }
    // Two listed tabs give two pages.
    assertEquals(2, pager.getAdapter().getCount());
    List<String> shown = new ArrayList<String>();
    // The expected list holds exactly the two titles in order, so any other TextView inside the
    // strip would break this assertion.
    collectTexts(fragment.getView().findViewById(R.id.sliding_tab), shown);
    assertEquals(Arrays.asList("tab1", "tab2"), shown);
  }

  /**
   * Walks the tree depth-first, visiting children in index order. Any TextView, including
   * subclasses such as Button, adds its text; ViewGroups are recursed into; other views are
   * skipped.
   */
  private static void collectTexts(android.view.View view, List<String> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), texts);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Test
  public void aRefusedListLeavesNoTabs() throws Exception {
    AppsFragment fragment = open();
    // getDeclaredField finds only fields declared in that exact class, so this depends on a field
    // named dataSource in AppsFragment and a field named list in the runtime class of its value.
    // Renaming or moving either field throws NoSuchFieldException.
    Field source = AppsFragment.class.getDeclaredField("dataSource");
    source.setAccessible(true);
    Object request = source.get(fragment);
    Field list = request.getClass().getDeclaredField("list");
    list.setAccessible(true);
    // Declared final so the anonymous listener can add to it.
    final List<Exception> errors = new ArrayList<Exception>();
    ((DataList<Model>) list.get(request)).registerDataLoadListener(new DataLoadListener<Model>() {
      @Override public void onLoadingStart(Op op) {}
      @Override public void onLoadingSuccess(Op op, OpData<Model> data) {}
      @Override public void onLoadingError(Op op, Exception error) { errors.add(error); }
    });
    // No response is written in this test, and the test expects the list's load to fail.
    long deadline = System.currentTimeMillis() + 20000;
    while (errors.isEmpty()) {
      shadowOf(Looper.getMainLooper()).idle();
      if (System.currentTimeMillis() > deadline) {
        fail("no refusal");
      }
      Thread.sleep(10);
    }
    // One more idle applies any UI work that is posted after this listener has been called.
    shadowOf(Looper.getMainLooper()).idle();
    // A null adapter means no tab pages were ever set up.
    assertNull(((ViewPager) fragment.getView().findViewById(R.id.view_pager)).getAdapter());
  }
}
