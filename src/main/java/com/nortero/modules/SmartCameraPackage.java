/*
 * Unlike the other packages here, contributes no native modules and one view manager,
 * SmartCameraViewManager, so the camera is used as a view rather than called as a module.
 */
package com.nortero.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SmartCameraPackage implements ReactPackage {

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    return CollectionsKt.emptyList();
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return CollectionsKt.listOf(
      new SmartCameraViewManager()
    );
  }
}
