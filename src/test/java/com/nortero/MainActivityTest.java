/*
 * Starts MainActivity under Robolectric and checks the launch screen and the packages the app host
 * serves. A launch screen counts as a direct child of the decor view whose background is a plain
 * color equal to R.color.launch_screen. After each test the launch screen manager's static switch
 * is turned back on, so a test that hid it does not leave the next one without a launch screen.
 */
package com.nortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import app.launchscreen.LaunchScreenManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.nortero.startScreen.StartScreenModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** The launch screen manager lives as long as the process: a later test starts it afresh. */
  @After
  public void enableLaunchScreenAgain() {
    ReflectionHelpers.setStaticField(LaunchScreenManager.class, "enabled", true);
  }

  /**
   * Counts rather than tests for presence, so a launch screen added twice gives 2. Views with
   * another background or color are ignored.
   */
  static int splashCount(MainActivity activity) {
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    int color = activity.getColor(R.color.launch_screen);
    int count = 0;
    for (int i = 0; i < decor.getChildCount(); i++) {
      View child = decor.getChildAt(i);
      if (child.getBackground() instanceof ColorDrawable
          && ((ColorDrawable) child.getBackground()).getColor() == color) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void startsMainActivityWithTheLaunchScreen() {
    // setup runs create, start and resume. Idling the main looper then runs what those steps
    // posted.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    MainActivity activity = controller.get();

    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    // Exactly one launch screen covers the decor view once the activity is resumed.
    assertEquals(1, splashCount(activity));
    List<ReactPackage> packages =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
            .getReactInstanceManager().getPackages();
    // The names come from the packages TestHost keeps, asked as the bridge would ask them. The
    // list mixes module names with view manager names.
    Set<String> names = TestHost.names(TestHost.context(activity));
    assertTrue(names.containsAll(List.of("SplashScreen", "OrientationModule", "MyTool", "SKPhotoBrowserModule",
        "ImageOCRModule", "LocationModule", "SmartCameraView", "RNSVGSvgViewModule", "RNSVGRenderableModule",
        "RNSVGGroup", "RNSVGSvgViewAndroid")));
    // Only a report on the test output; it asserts nothing.
    System.out.println("Started " + activity.getComponentName().flattenToShortString()
        + " through " + RuntimeEnvironment.getApplication().getClass().getSuperclass().getSimpleName()
        + ": RESUMED, launch screen over the decor view, " + packages.size() + " React packages."
        + " React Native's JavaScript engine is native code and does not load on a desktop JVM.");
  }

  @Test
  public void hideSplashFadesTheLaunchScreenOutForGood() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    MainActivity activity = controller.get();
    StartScreenModule splashScreen = TestHost.module("SplashScreen", TestHost.context(activity));

    // Hiding fades: right after the call the launch screen is still there, and after 200 ms on the
    // looper clock it is gone.
    splashScreen.hideSplash();
    assertEquals(1, splashCount(activity));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(0, splashCount(activity));

    // Pausing and resuming must not bring it back. Once hidden, it stays hidden for this activity.
    controller.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, splashCount(activity));
  }
}
