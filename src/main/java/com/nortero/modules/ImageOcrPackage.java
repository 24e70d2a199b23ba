/*
 * Registers ImageOCRModule as this package's only native module for React Native, with no view
 * managers.
 */
package com.nortero.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ImageOcrPackage implements ReactPackage {

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a fresh module bound to the given context and returns it in a read-only
    // Kotlin list.
    return CollectionsKt.listOf(
      new ImageOCRModule(reactContext)
    );
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return CollectionsKt.emptyList();
  }
}
