package com.nortero.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import e0.b_2;

import o5.d_2;

public final class MyToolModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public MyToolModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "MyTool";
  }

  @ReactMethod
  public void canSwitchCamera(final Promise promise) {
    try {
      final d_2 cameraProviderFuture =
          androidx.camera.lifecycle.e_2.i.b(reactContext);

      // Runs on the main executor once the provider future completes.
      cameraProviderFuture.b(() -> {
        try {
          androidx.camera.lifecycle.e_2 cameraProvider =
              (androidx.camera.lifecycle.e_2) cameraProviderFuture.get();
          boolean hasFront = cameraProvider.v(v.q_2.c);
          boolean hasBack = cameraProvider.v(v.q_2.d);
          promise.resolve(hasFront && hasBack);
        } catch (Exception e) {
          promise.resolve(false);
        }
      }, b_2.h(reactContext));
    } catch (Exception e) {
      promise.resolve(false);
    }
  }
}
