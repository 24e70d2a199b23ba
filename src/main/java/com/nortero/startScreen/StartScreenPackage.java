/*
 * Registers StartScreenModule, which tests find under the name SplashScreen, as the package's
 * single native module, with no view managers. Each call builds a new module bound to the context
 * passed in.
 */
package com.nortero.startScreen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Registers StartScreenModule as the only native module and supplies no view managers.
 */
public final class StartScreenPackage implements ReactPackage {

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    return CollectionsKt.listOf(
      new StartScreenModule(reactContext)
    );
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return CollectionsKt.emptyList();
  }
}
