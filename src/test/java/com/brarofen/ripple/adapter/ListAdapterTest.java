package com.brarofen.ripple.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.nirvana.framework.ui.recycler.NirvanaRecyclerView;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.follow3.FollowManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.ripple.activity.DetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ripple's list adapter makes each card by its template and binds the app's presenters to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

  private Activity activity;
  private View card;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Entity entity = new Entity.Builder().id(1L).template_type(TemplateType.APP).title("Maps")
        .support_ripple(true)
        .detail(new Detail.Builder().app_detail(new AppDetail.Builder()
            .package_name("com.example.maps").tagline("Find places").build()).build())
        .build();
    ListAdapter adapter = new ListAdapter();
    adapter.setList(new RippleSubList(new Model(entity), "ripple://apps"));
    adapter.syncAll();
    FrameLayout parent = new FrameLayout(activity);
    activity.setContentView(parent);
    NirvanaRecyclerView.ViewHolder holder =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
    adapter.onBindViewHolder(holder, 0);
    card = holder.itemView;
    parent.addView(card);
    // a click within 300 ms of the clock's start counts as a repeat
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
  }

  @Test
  public void followsTheAppOfACard() throws Exception {
    assertEquals("Maps", ((TextView) card.findViewById(R.id.title)).getText().toString());
    assertEquals("Find places", ((TextView) card.findViewById(R.id.sub_title)).getText().toString());
    FollowManager follows = loadedFollows();
    Checkable follow = (Checkable) card.findViewById(R.id.follow);
    assertFalse(follow.isChecked());
    card.findViewById(R.id.follow).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(follows.has("com.example.maps"));
    assertTrue(follow.isChecked());
  }

  @Test
  public void aLoggedOutUserFollowsNoMoreThanHisLimitAndIsAskedToLogIn() throws Exception {
    FollowManager follows = loadedFollows();
    for (int i = 0; i < RippleApplication.getInstance().getUserPref().getMaxFollowCountForUnlogin(); i++) {
      follows.setFollowed(new Model(new Entity.Builder().detail(new Detail.Builder().app_detail(
          new AppDetail.Builder().package_name("com.example.app" + i).build()).build()).build()), true);
    }
    card.findViewById(R.id.follow).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(follows.has("com.example.maps"));
    PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals(activity.getString(R.string.login_to_follow),
        ((TextView) tip.getContentView().findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void tappingACardOpensItsDetail() {
    card.performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
  }

  private static FollowManager loadedFollows() throws InterruptedException {
    FollowManager follows = RippleApplication.getInstance().getFollowManager();
    follows.refresh();
    for (int i = 0; i < 100 && !follows.isCacheInit(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    return follows;
  }
}
