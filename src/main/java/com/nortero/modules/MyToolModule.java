/*
 * Exposes a module named MyTool to JavaScript. Its canSwitchCamera promise reports whether the
 * device has both a front and a back camera. It waits for the CameraX provider on the main
 * executor, and it resolves false instead of rejecting when a camera is missing or any step
 * throws.
 */
package com.nortero.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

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
      final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
          ProcessCameraProvider.getInstance(reactContext);

      cameraProviderFuture.addListener(() -> {
        try {
          ProcessCameraProvider cameraProvider =
              cameraProviderFuture.get();
          boolean hasFront = cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
          boolean hasBack = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
          // The result is true only when both lenses are present. For example, a device with only
          // a back camera gets false.
          promise.resolve(hasFront && hasBack);
        } catch (Exception e) {
          promise.resolve(false);
        }
      }, ContextCompat.getMainExecutor(reactContext));
    } catch (Exception e) {
      promise.resolve(false);
    }
  }
}
