/*
 * Lets JavaScript lock, unlock and read the screen orientation of the current activity. Each lock
 * call sets the activity's requested orientation on the UI thread and does nothing if no activity
 * is attached. Reads go through one private helper that reports only LANDSCAPE or PORTRAIT. That
 * helper serves both the startup constant and the promise-based query.
 */
package com.nortero.modules;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.Map;

public final class OrientationModule extends ReactContextBaseJavaModule {

  public OrientationModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "OrientationModule";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Read once when the constants are built, so it keeps the orientation from that moment and
    // does not follow later rotations.
    constants.put("initialOrientation", getOrientation());
    return constants;
  }

  @ReactMethod
  public final void lockToPortrait() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      // With no activity the request is dropped, and no error is sent back to JavaScript.
      return;
    }

    UiThreadUtil.runOnUiThread(() -> {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    });
  }

  @ReactMethod
  public final void lockToLandscape() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    UiThreadUtil.runOnUiThread(() -> {
      // Sensor landscape lets the device pick either landscape side, unlike the two fixed variants
      // below.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    });
  }

  @ReactMethod
  public final void lockToLandscapeLeft() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    UiThreadUtil.runOnUiThread(() -> {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    });
  }

  @ReactMethod
  public final void lockToLandscapeRight() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    UiThreadUtil.runOnUiThread(() -> {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    });
  }

  @ReactMethod
  public final void unlockAllOrientations() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    UiThreadUtil.runOnUiThread(() -> {
      // Unspecified hands the choice of orientation back to the system.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    });
  }

  @ReactMethod
  public final void getOrientation(Promise promise) {
    // Never rejects; this overload delegates to the private no-argument helper of the same name.
    promise.resolve(getOrientation());
  }

  private final String getOrientation() {
    Configuration configuration = getReactApplicationContext().getResources().getConfiguration();
    String orientation;
    // Only ORIENTATION_LANDSCAPE maps to LANDSCAPE; any other value, including
    // ORIENTATION_UNDEFINED, yields PORTRAIT.
    switch (configuration.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        orientation = "LANDSCAPE";
        break;
      default:
        orientation = "PORTRAIT";
        break;
    }
    return orientation;
  }
}
