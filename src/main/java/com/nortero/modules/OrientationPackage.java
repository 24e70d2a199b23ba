package com.nortero.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Registers OrientationModule as the only native module and supplies no view managers.
 */
public final class OrientationPackage implements ReactPackage {

  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    return D7.o_2.d(
      new OrientationModule(reactContext)
    );
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return D7.o_2.i();
  }
}
