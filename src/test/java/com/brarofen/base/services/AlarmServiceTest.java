/*
 * Checks that scheduleAlarm starts the given AlarmService subclass at once and leaves an alarm
 * with AlarmManager. It also checks that handling the start intent runs each checker from
 * initCheckerList in list order; TestAlarmService supplies two checkers that only record their
 * names in the static list.
 */
package com.brarofen.base.services;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
  /**
   * Static because Robolectric, not the test, creates the service that fills it.
   */
  static final List<String> checked = new ArrayList<String>();

  public static class TestAlarmService extends AlarmService {
    @Override
    protected List<ScheduleChecker> initCheckerList() {
      return Arrays.<ScheduleChecker>asList(new ScheduleChecker() {
        @Override
        public void scheduleCheck(Context context, Callback callback) {
          checked.add("first");
        }
      }, new ScheduleChecker() {
        @Override
        public void scheduleCheck(Context context, Callback callback) {
          checked.add("second");
        }
      });
    }
  }

  @Test
  public void startsAtOnceAndKeepsARepeatingAlarm() {
    Context context = RuntimeEnvironment.getApplication();
    // The app's own start has started its alarm services already.
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    AlarmService.scheduleAlarm(context, "APPLICATION_START", TestAlarmService.class);

    // The earlier services were cleared, so the next one is the start that scheduleAlarm made.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(TestAlarmService.class.getName(), started.getComponent().getClassName());
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // This only checks that some alarm is set, not its time or interval.
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

    // onHandleIntent is called directly with the same intent, which runs the checkers on this
    // thread.
    Robolectric.buildIntentService(TestAlarmService.class, started).get().onHandleIntent(started);
    assertEquals(Arrays.asList("first", "second"), checked);
  }
}
