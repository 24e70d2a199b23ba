/*
 * Exposes a hideSplash call to JavaScript under the module name SplashScreen; the call hides the
 * launch screen by posting to the main thread.
 */
package com.nortero.startScreen;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.launchscreen.LaunchScreenManager;

public final class StartScreenModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext ctx;
  private final Handler mainHandler;

  public StartScreenModule(final ReactApplicationContext ctx) {
    super(ctx);
    this.ctx = ctx;
    // Bound to the main looper once, so every hide request runs on the main thread whatever thread
    // the bridge calls from.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public String getName() {
    return "SplashScreen";
  }

  @ReactMethod
  public final void hideSplash() {
    // The call is queued on the main looper, so hideSplash returns before LaunchScreenManager.hide(true) has run.
    mainHandler.post(() -> LaunchScreenManager.hide(true));
  }
}
