package com.nortero;

import android.os.Bundle;

import com.facebook.react.defaults.b_2;
import com.facebook.react.p_2;
import com.facebook.react.t_2;

public final class MainActivity extends p_2 {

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
  protected t_2 k0() {
    return new b_2(
        this, getMainComponentName(),
        com.facebook.react.defaults.a_2.a());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passes null rather than savedInstanceState, so saved state is never handed to the superclass
    // on recreation.
    super.onCreate(null);
    final MainActivity self = this;
    // Runs after the decor view has been processed, and onResume repeats the call on every resume.
    getWindow().getDecorView().post(() -> configureWindow(self));
  }

  private static void configureWindow(final MainActivity activity) {
    y7.c_2.h(activity);
  }

  @Override
  protected void onResume() {
    super.onResume();
    y7.c_2.h(this);
  }
}
