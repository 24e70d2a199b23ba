/*
 * Hosts the React Native app. It names the root JavaScript component and builds a delegate that
 * uses the Fabric setting from the new-architecture entry point. It also shows the launch screen
 * once after the first post to the decor view and again on every resume.
 */
package com.nortero;

import android.os.Bundle;

import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import app.launchscreen.LaunchScreenManager;

public final class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   */
  protected String getMainComponentName() {
    return "schaefflerNorthAmericaApp";
  }

  /**
   * Returns the activity delegate for this activity.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this, getMainComponentName(),
        com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The superclass receives null instead of savedInstanceState, so no saved view or fragment
    // state is restored when the activity is re-created.
    super.onCreate(null);
    // Posting to the decor view delays the launch screen until the window's view runs its queued
    // work, rather than running it during onCreate.
    getWindow().getDecorView().post(() -> configureWindow(this));
  }

  private static void configureWindow(final MainActivity activity) {
    LaunchScreenManager.show(activity);
  }

  @Override
  protected void onResume() {
    super.onResume();
    LaunchScreenManager.show(this);
  }
}
