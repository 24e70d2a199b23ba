/*
 * The order in onCreate matters. The test modes are set before MainApplication.onCreate reaches
 * SoLoader.init, and the mapping is cleared only after init has installed it. The static flag
 * keeps ML Kit's provider from being set up again when Robolectric builds a new application for
 * the next test in the same process.
 */
package com.nortero;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.SoLoader;
import com.google.mlkit.common.internal.MlKitInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in MainApplication's place (its "Test" name rule): React Native's native
 * loader and feature flags are put in their pure-Java test modes, then MainApplication starts. Its
 * merged-library mapping is dropped again: it calls native JNI_OnLoad functions that do not exist
 * on a desktop JVM. Robolectric installs no content provider of the manifest: ML Kit's, which Android
 * starts with the app, is started here.
 */
public class TestMainApplication extends MainApplication {

  /** ML Kit's context is set once a process, and the process outlives one test's application. */
  private static boolean mlKitStarted;

  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    super.onCreate();
    // Must follow super.onCreate, where the mapping is installed. Cleared earlier, init would set
    // it again.
    ReflectionHelpers.setStaticField(SoLoader.class, "externalSoMapping", null);
    if (!mlKitStarted) {
      Robolectric.setupContentProvider(MlKitInitProvider.class, "com.nortero.mlkitinitprovider");
      mlKitStarted = true;
    }
  }
}
