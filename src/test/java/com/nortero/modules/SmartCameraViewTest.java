/*
 * Robolectric tests that drive the scanner view and its view manager the way React Native would,
 * reading the view's private camera state and calling its private frame and event methods through
 * reflection. One test follows a view through binding, lens switching, deactivation, detaching and
 * reattaching, checking on the camera provider after each prop update. The others cover frame
 * throttling and closing, parsing of the options map, and when a scan result reaches JavaScript.
 * The Cameras helper is shut down after every test.
 */
package com.nortero.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.view.ViewGroup;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.nortero.MainActivity;
import com.nortero.ShadowArguments;
import com.nortero.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Instrumenting the React bridge package lets the listed shadow take effect on classes in that
 * package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class SmartCameraViewTest {

  /**
   * JUnit runs this even when a test fails, so the Cameras shutdown is never skipped.
   */
  @After
  public void shutDownCameraX() throws InterruptedException {
    Cameras.shutDown();
  }

  /**
   * Props alternate key and value, as in update(m, v, "active", true); wrapping them in a
   * ReactStylesDiffMap routes them through the manager's normal prop setters.
   */
  private static void update(SmartCameraViewManager manager, BarcodeScannerView view, Object... props) {
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
  }

  /**
   * analyzeFrame is private, so it is invoked reflectively with its exact parameter type.
   */
  private static void analyze(BarcodeScannerView view, ImageProxy frame) {
    ReflectionHelpers.callInstanceMethod(view, "analyzeFrame", ClassParameter.from(ImageProxy.class, frame));
  }

  @Test
  public void bindsPreviewAndAnalysisToTheActivityWithTheChosenLens() throws InterruptedException {
    Cameras.add("0", CameraCharacteristics.LENS_FACING_BACK, true);
    Cameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    BridgeReactContext context = TestHost.context(activity);
    SmartCameraViewManager manager = (SmartCameraViewManager) TestHost.viewManager("SmartCameraView", context);
    BarcodeScannerView view = manager.createViewInstance(new ThemedReactContext(context, activity));
    activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));

    // A scanRegion width of 0.5 is expected to give a zoom range of 0.5 to 0.8, as asserted below.
    update(manager, view, "active", true, "cameraPosition", "front", "scanRegion", JavaOnlyMap.of("width", 0.5));
    // Binding finishes later, so the test keeps idling until the view has stored a camera.
    Cameras.idleUntil(() -> ReflectionHelpers.getField(view, "camera") != null);
    Camera camera = ReflectionHelpers.getField(view, "camera");
    assertEquals(CameraSelector.LENS_FACING_FRONT, camera.getCameraInfo().getLensFacing());
    ImageAnalysis analysis = ReflectionHelpers.getField(view, "imageAnalysis");
    ProcessCameraProvider provider = ReflectionHelpers.getField(view, "cameraProvider");
    assertTrue(provider.isBound(analysis));
    assertEquals(0.5, (double) ReflectionHelpers.getField(view, "zoomMinFactor"), 0);
    assertEquals(0.8, (double) ReflectionHelpers.getField(view, "zoomMaxFactor"), 0);

    // A null cameraPosition falls back to the back lens, and the rebind is already visible without
    // idling.
    update(manager, view, "cameraPosition", null);
    camera = ReflectionHelpers.getField(view, "camera");
    assertEquals(CameraSelector.LENS_FACING_BACK, camera.getCameraInfo().getLensFacing());
    // The analysis use case is read again because the rebind may have replaced it.
    analysis = ReflectionHelpers.getField(view, "imageAnalysis");
    assertTrue(provider.isBound(analysis));

    // Setting active to false must unbind analysis from the provider.
    update(manager, view, "active", false);
    assertFalse(provider.isBound(analysis));
    update(manager, view, "active", true);
    assertTrue(provider.isBound((ImageAnalysis) ReflectionHelpers.getField(view, "imageAnalysis")));
    ((ViewGroup) view.getParent()).removeView(view);
    // Detaching the view from its parent unbinds it even though active is still true.
    assertFalse(provider.isBound((ImageAnalysis) ReflectionHelpers.getField(view, "imageAnalysis")));
    // Attached again, a later bind hands frames to a running analysis thread.
    activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
    update(manager, view, "active", true);
    assertTrue(provider.isBound((ImageAnalysis) ReflectionHelpers.getField(view, "imageAnalysis")));
    // The analysis executor must still be running after detach and reattach, or the rebound
    // analysis would have no thread to run frames on.
    assertFalse(((ExecutorService) ReflectionHelpers.getField(view, "analysisExecutor")).isShutdown());

    Map<String, Object> events = manager.getExportedCustomDirectEventTypeConstants();
    // onResult is the only direct event the manager exports.
    assertEquals(Map.of("onResult", Map.of("registrationName", "onResult")), events);
  }

  @Test
  public void analysesAFrameAtMostOncePerThrottleAndClosesEachOnce() throws InterruptedException {
    // No activity is given, since options and frame analysis are tested without a camera.
    BarcodeScannerView view = new BarcodeScannerView(TestHost.context(null));
    view.setOptions(JavaOnlyMap.of("throttleMs", 1000));
    Frames frames = new Frames();

    // With a 1000 ms throttle, the first frame is read and closed, a second one inside the window
    // is closed without a read, and after sleeping the full window a frame is read again, so
    // closes rise by exactly one per call.
    analyze(view, frames.frame(false));
    assertEquals(1, frames.reads);
    assertEquals(1, frames.closes);
    analyze(view, frames.frame(true));
    assertEquals(1, frames.reads);
    assertEquals(2, frames.closes);
    Thread.sleep(1000);
    analyze(view, frames.frame(false));
    assertEquals(2, frames.reads);
    assertEquals(3, frames.closes);

    // No type selected: a frame with an image is closed at once, unscanned.
    view.setOptions(JavaOnlyMap.of("throttleMs", 0, "types", new JavaOnlyArray()));
    analyze(view, frames.frame(true));
    assertEquals(3, frames.reads);
    assertEquals(4, frames.closes);
  }

  @Test
  public void optionsFallBackAndTypesReplaceTheSelection() {
    BarcodeScannerView view = new BarcodeScannerView(TestHost.context(null));

    // 250.9 is cut down to 250, and the types list replaces the earlier selection: only "text" is
    // recognised, so QR and barcode scanning turn off while "dots" and 7 are ignored.
    view.setOptions(JavaOnlyMap.of("throttleMs", 250.9, "types", JavaOnlyArray.of("text", "dots", 7)));
    assertEquals(250L, (long) ReflectionHelpers.getField(view, "throttleMs"));
    assertEquals(List.of(false, false, true), List.of(ReflectionHelpers.getField(view, "scanQr"),
        ReflectionHelpers.getField(view, "scanBarcode"), ReflectionHelpers.getField(view, "scanText")));

    // A non-numeric throttle falls back to 500 ms, a null types value keeps the previous
    // selection, and autoZoom is applied.
    view.setOptions(JavaOnlyMap.of("throttleMs", "fast", "types", null, "autoZoom", false));
    assertEquals(500L, (long) ReflectionHelpers.getField(view, "throttleMs"));
    assertEquals(true, ReflectionHelpers.getField(view, "scanText"));
    assertEquals(false, ReflectionHelpers.getField(view, "autoZoom"));
  }

  @Test
  public void sendsAResultToJavaScriptOnlyWhileAttachedWithAnId() {
    List<Object[]> sent = new ArrayList<>();
    // The proxy records the arguments of every emitter call so the test can check the target id,
    // event name and payload.
    RCTEventEmitter emitter = (RCTEventEmitter) Proxy.newProxyInstance(RCTEventEmitter.class.getClassLoader(),
        new Class<?>[] {RCTEventEmitter.class}, (proxy, method, args) -> sent.add(args));
    // The context claims a live React instance and hands out the recording emitter for any JS
    // module lookup.
    BridgeReactContext running = new BridgeReactContext(RuntimeEnvironment.getApplication()) {
      @Override
      public boolean hasActiveReactInstance() {
        return true;
      }

      @Override
      @SuppressWarnings("unchecked")
      public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) emitter;
      }
    };
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    BarcodeScannerView view = new BarcodeScannerView(new ThemedReactContext(running, activity));
    ClassParameter<String> type = ClassParameter.from(String.class, "qr");
    ClassParameter<String> value = ClassParameter.from(String.class, "https://nortero.example");

    // The first call has an id but is not attached, and the second is attached with no id; neither
    // may send anything.
    view.setId(7);
    ReflectionHelpers.callInstanceMethod(view, "emitResult", type, value);
    view.setId(ViewGroup.NO_ID);
    activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
    ReflectionHelpers.callInstanceMethod(view, "emitResult", type, value);
    assertTrue(sent.isEmpty());

    // Only when attached and given an id does emitResult send exactly one onResult event to that
    // id, carrying the type and value.
    view.setId(7);
    ReflectionHelpers.callInstanceMethod(view, "emitResult", type, value);
    assertEquals(1, sent.size());
    assertEquals(7, sent.get(0)[0]);
    assertEquals("onResult", sent.get(0)[1]);
    ReadableMap event = (ReadableMap) sent.get(0)[2];
    assertEquals("qr", event.getString("type"));
    assertEquals("https://nortero.example", event.getString("value"));
  }
}
