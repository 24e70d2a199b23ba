/*
 * Replaces Arguments.createMap in tests that list this shadow. A module's new map is then a
 * JavaOnlyMap, which the test casts to ReadableMap and reads back.
 */
package com.nortero;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's native maps need its JNI library: a test hands the pure-Java map in its place.
 */
@Implements(Arguments.class)
public class ShadowArguments {

  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
