/*
 * Checks that OrientationModule's lock methods set the current activity's requested orientation,
 * and that it reports the orientation of the configuration. Each lock runs, then the main looper
 * is idled so work posted there takes effect, then the activity's requested orientation is read. A
 * module built on a context without an activity must change nothing.
 */
package com.nortero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.nortero.modules.OrientationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrientationModuleTest {

  @Test
  public void eachLockSetsTheRequestedOrientation() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    OrientationModule module = TestHost.module("OrientationModule", TestHost.context(activity));

    // The order matters at the end. Unlock leaves UNSPECIFIED, which is exactly what the lock
    // without an activity must leave untouched, so that check has to follow unlock.
    lock(module::lockToLandscape, activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    lock(module::lockToLandscapeLeft, activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    lock(module::lockToLandscapeRight, activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    lock(module::lockToPortrait, activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    lock(module::unlockAllOrientations, activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    // No current activity: the lock goes nowhere.
    lock(TestHost.<OrientationModule>module("OrientationModule", TestHost.context(null))::lockToPortrait,
        activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  private static void lock(Runnable lock, MainActivity activity, int expected) {
    lock.run();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(expected, activity.getRequestedOrientation());
  }

  @Test
  public void reportsTheOrientationOfTheConfiguration() {
    OrientationModule module = TestHost.module("OrientationModule", TestHost.context(null));
    Object[][] settled = new Object[1][];

    // The new qualifiers change the configuration the module reads. getOrientation then resolves
    // with LANDSCAPE or PORTRAIT.
    RuntimeEnvironment.setQualifiers("land");
    module.getOrientation(TestHost.promise(settled));
    assertEquals("LANDSCAPE", settled[0][1]);
    // getConstants is called after the qualifier change, so initialOrientation also reads
    // LANDSCAPE.
    assertEquals("LANDSCAPE", module.getConstants().get("initialOrientation"));

    RuntimeEnvironment.setQualifiers("port");
    module.getOrientation(TestHost.promise(settled));
    assertEquals("PORTRAIT", settled[0][1]);
  }
}
