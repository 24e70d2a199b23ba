package com.nortero;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.SoLoader;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in MainApplication's place (its "Test" name rule): React Native's native
 * loader and feature flags are put in their pure-Java test modes, then MainApplication starts. Its
 * merged-library mapping is dropped again: it calls native JNI_OnLoad functions that do not exist
 * on a desktop JVM.
 */
public class TestMainApplication extends MainApplication {

  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    super.onCreate();
    ReflectionHelpers.setStaticField(SoLoader.class, "externalSoMapping", null);
  }
}
