/*
 * Exposes BarcodeScannerView to JavaScript as the SmartCameraView component, maps its props onto
 * view setters and declares the onResult direct event it can send. Null props are either given
 * defaults or ignored.
 */
package com.nortero.modules;

import com.facebook.react.common.MapBuilder;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public final class SmartCameraViewManager extends SimpleViewManager<BarcodeScannerView> {

  @Override
  public String getName() {
    return "SmartCameraView";
  }

  @Override
  protected BarcodeScannerView createViewInstance(ThemedReactContext reactContext) {
    return new BarcodeScannerView(reactContext);
  }

  @ReactProp(name = "active")
  public final void setActive(BarcodeScannerView view, boolean active) {
    view.setActive(active);
  }

  @ReactProp(name = "cameraPosition")
  public final void setCameraPosition(BarcodeScannerView view, String position) {
    // A null or removed prop falls back to "back".
    view.setCameraPosition(position == null ? "back" : position);
  }

  @ReactProp(name = "enableFlash")
  public final void setEnableFlash(BarcodeScannerView view, boolean enableFlash) {
    view.setEnableFlash(enableFlash);
  }

  @ReactProp(name = "options")
  public final void setOptions(BarcodeScannerView view, ReadableMap options) {
    // A null map leaves earlier options in place rather than clearing them.
    if (options != null) {
      view.setOptions(options);
    }
  }

  @ReactProp(name = "scanRegion")
  public final void setScanRegion(BarcodeScannerView view, ReadableMap readableMap) {
    if (readableMap != null) {
      // Each missing key defaults to 0.8, so {width: 0.5} gives setZoomFactors(0.5, 0.8); a null
      // map changes nothing.
      view.setZoomFactors(
        readableMap.hasKey("width") ? readableMap.getDouble("width") : 0.8d,
        readableMap.hasKey("height") ? readableMap.getDouble("height") : 0.8d
      );
    }
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Maps the native event name onResult to the JavaScript prop name onResult.
    return MapBuilder.of(
      "onResult",
      MapBuilder.of("registrationName", "onResult")
    );
  }
}
