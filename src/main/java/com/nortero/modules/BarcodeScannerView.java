/*
 * Shows a live camera preview and scans its frames for QR codes, other barcodes and text, sending
 * each result to JavaScript as an onResult event carrying a type and a value. The constructor adds
 * the preview and, after a post, requests the camera provider. When the provider arrives,
 * bindCamera attaches preview and analysis use cases to the current activity's lifecycle. Prop
 * setters update fields that the analyzer reads, and they rebind when the lens or the active state
 * changes. Each frame is throttled, tried with barcode scanning first and then optionally with
 * text recognition, and closed once handled so the next frame can be delivered.
 */
package com.nortero.modules;

import androidx.camera.view.PreviewView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.Image;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.util.concurrent.ListenableFuture;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import androidx.camera.core.Preview;

import kotlin.ranges.RangesKt;

public final class BarcodeScannerView extends FrameLayout {

  /**
   * Set when the provider future completes. Until then, bindCamera and unbindCamera do nothing.
   */
  private ProcessCameraProvider cameraProvider;

  /**
   * Null until a bind succeeds with a lifecycle owner. Torch and zoom calls check it for null
   * before using it.
   */
  private Camera camera;

  private ImageAnalysis imageAnalysis;
  /**
   * A single thread, so frames are analysed one at a time and lastFrameTime is only read and
   * written on it. Shut down on detach and started afresh by the next bind.
   */
  private ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();

  /**
   * Wall-clock time of the last frame accepted for scanning. Starting at 0 lets the first frame
   * through.
   */
  private long lastFrameTime = 0;
  /**
   * Measures at the view's current exact width and height, then lays out at its current bounds, so
   * the PreviewView child gets a full pass after each layout request.
   */
  private final Runnable measureAndLayoutTask = () -> {
    // Measure and layout the view
    measure(
        MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    layout(getLeft(), getTop(), getRight(), getBottom());
  };

  private final PreviewView previewView;
  
  // Props
  private boolean active = true;
  private boolean flashEnabled = false;

  private int lensFacing = CameraSelector.LENS_FACING_BACK;
  private double zoomMinFactor = 0.8;
  private double zoomMaxFactor = 0.8;
  /**
   * The minimum gap in milliseconds between analysed frames. Frames that arrive sooner are closed
   * without being read.
   */
  private long throttleMs = 500;
  /**
   * These three flags choose which detectors run. setOptions clears all three whenever it receives
   * a types list.
   */
  private boolean scanQr = true;
  private boolean scanBarcode = false;
  private boolean scanText = false;
  private boolean autoZoom = true;

  public BarcodeScannerView(Context context) {
    super(context);
    
    // Create PreviewView and add it as child
    previewView = new PreviewView(context);
    addView(previewView, new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    ));
    
    // Obtain the camera provider once the view is posted
    post(() -> {
      // The request is deferred through post, so it runs from the UI thread's queue after
      // construction has finished.
      requestCameraProvider();
    });
  }

  public void setActive(boolean active) {
    this.active = active;
    // Turning the view on rebinds at once if the provider is ready. Turning it off unbinds every
    // use case, which stops both preview and analysis.
    if (active) {
      bindCamera();
    } else {
      unbindCamera();
    }
  }

  public void setCameraPosition(String position) {
    // Any value other than front, including null, selects the back lens. Only a real change
    // rebinds, so setting the same position again does not restart the camera.
    int newLensFacing = "front".equals(position)
        ? CameraSelector.LENS_FACING_FRONT
        : CameraSelector.LENS_FACING_BACK;
    if (newLensFacing != lensFacing) {
      lensFacing = newLensFacing;
      if (active) {
        bindCamera();
      }
    }
  }

  public void setEnableFlash(boolean enable) {
    flashEnabled = enable;
    // The torch is switched live only on the back lens. The stored flag is still applied to
    // whichever camera the next bind attaches.
    if (lensFacing == CameraSelector.LENS_FACING_BACK) {
      if (camera != null && camera.getCameraControl() != null) {
        camera.getCameraControl().enableTorch(enable);
      }
    }
  }

  public void setZoomFactors(double min, double max) {
    zoomMinFactor = min;
    zoomMaxFactor = max;
  }

  public void setOptions(ReadableMap options) {
    try {
      // A throttleMs that is not a number falls back to 500. A number is truncated toward zero, so
      // 250.9 becomes 250.
      if (options.hasKey("throttleMs")) {
        throttleMs = options.getType("throttleMs") == ReadableType.Number
            ? (long) options.getDouble("throttleMs")
            : 500L;
      }
      if (options.hasKey("types") && !options.isNull("types")) {
        ReadableArray types = options.getArray("types");
        if (types != null) {
          // A types list replaces the defaults. For example, a list holding only text turns QR
          // scanning off, and an empty list turns every detector off, after which frames are
          // simply closed.
          scanQr = false;
          scanBarcode = false;
          scanText = false;
          for (int i = 0; i < types.size(); i++) {
            try {
              String type = types.getString(i);
              // Unknown or unreadable entries are skipped and leave the other flags as they are.
              if (type != null) {
                switch (type) {
                  case "qr":
                    scanQr = true;
                    break;
                  case "barcode":
                    scanBarcode = true;
                    break;
                  case "text":
                    scanText = true;
                    break;
                }
              }
            } catch (Exception e) {
              // Ignore invalid type
            }
          }
        }
      }
      if (options.hasKey("autoZoom")) {
        autoZoom = options.getBoolean("autoZoom");
      }
    } catch (Exception e) {
      // Ignore options errors
    }
  }

  private void requestCameraProvider() {
    ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getContext());
    // The listener runs on the main executor, so bindCamera runs on the UI thread. If the future
    // fails, the provider stays null and nothing is bound.
    future.addListener(() -> {
      try {
        cameraProvider = future.get();
        bindCamera();
      } catch (Exception e) {
        // Ignore provider errors
      }
    }, ContextCompat.getMainExecutor(getContext()));
  }

  private void bindCamera() {
    // Returns early while inactive or before the provider arrives. The provider listener calls
    // this method again once the provider is ready.
    if (!active || cameraProvider == null) return;

    // Unbind existing use cases
    cameraProvider.unbindAll();

    // Setup preview use case
    Preview preview = new Preview.Builder()
        .build();

    // Connect preview to PreviewView
    preview.setSurfaceProvider(previewView.getSurfaceProvider());

    // Setup image analysis use case for barcode scanning
    imageAnalysis = new ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .setTargetResolution(new Size(1280, 720)) // 720p
        .build();

    // onDetachedFromWindow shuts the executor down, so a bind after the view is re-attached must
    // create a new executor before the analyzer is set.
    if (analysisExecutor.isShutdown()) {
      analysisExecutor = Executors.newSingleThreadExecutor();
    }
    imageAnalysis.setAnalyzer(analysisExecutor, imageProxy -> {
      analyzeFrame(imageProxy);
    });

    CameraSelector cameraSelector = new CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .build();

    try {
      // Get lifecycle owner from ReactContext (current activity)
      Context context = getContext();
      LifecycleOwner lifecycleOwner = null;

      if (context instanceof ReactContext) {
        ReactContext reactContext = (ReactContext) context;
        Activity currentActivity = reactContext.getCurrentActivity();
        
        // The camera is tied to the current activity's lifecycle. If the context is not a
        // ReactContext or the activity is not a LifecycleOwner, nothing is bound, and because
        // unbindAll has already run, the camera stays off.
        if (currentActivity instanceof LifecycleOwner) {
          lifecycleOwner = (LifecycleOwner) currentActivity;
        }
      }

      if (lifecycleOwner != null) {
        // Bind camera with image analysis
        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            preview,
            imageAnalysis
        );

        // Apply the current flash setting
        if (camera != null && camera.getCameraControl() != null) {
          // Applies the stored flash flag to the newly bound camera, including after a lens
          // switch.
          camera.getCameraControl().enableTorch(flashEnabled);
        }
      }
    } catch (Exception e) {
      // Ignore binding failure
    }
  }

  private void unbindCamera() {
    if (cameraProvider != null) {
      cameraProvider.unbindAll();
    }
  }

  private void analyzeFrame(ImageProxy imageProxy) {
    long now = System.currentTimeMillis();
    // For example, with throttleMs at 500 and the last accepted frame at 1000 ms, a frame at 1300
    // ms is dropped because 300 is less than 500, while a frame at 1500 ms is scanned.
    if (now - lastFrameTime < throttleMs) {
      // The frame must be closed on this path. With the keep-only-latest strategy, CameraX
      // delivers no new frame until the current one is closed.
      imageProxy.close();
      return;
    }
    lastFrameTime = now;

    Image image = imageProxy.getImage();
    if (image == null) {
      imageProxy.close();
      return;
    }

    // Create input image
    InputImage inputImage = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());

    // Setup barcode scanning
    if (scanQr || scanBarcode) {
      // The format mask starts empty. It adds QR, and when barcode scanning is on it also adds a
      // fixed mask for the other formats. This block is entered only when at least one of the two
      // is on.
      int formats = 0;
      if (scanQr) formats |= Barcode.FORMAT_QR_CODE;
      if (scanBarcode) {
        // Barcode formats other than QR
        formats |= 0x1eff;
      }

      BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
          .setBarcodeFormats(formats)
          .build();

      // A new scanner is created for every analysed frame and closed once its task completes.
      BarcodeScanner scanner = BarcodeScanning.getClient(options);
      
      // The scanner is closed in the completion listener, so it is released after either the
      // success listener or the failure listener has run.
      scanner.process(inputImage)
          .addOnSuccessListener(barcodes -> {
            if (!barcodes.isEmpty()) {
              // Got barcodes
              Barcode barcode = barcodes.get(0);
              // Only the first barcode in the list is reported. Any format other than QR is
              // reported with the type barcode.
              String type = barcode.getFormat() == Barcode.FORMAT_QR_CODE ? "qr" : "barcode";
              String value = barcode.getRawValue();
              
              // A barcode with no raw value is sent as an empty string.
              emitResult(type, value != null ? value : "");
              
              // Auto zoom if enabled
              adjustZoomForBarcode(barcode, image);
              
              // The frame is closed only after adjustZoomForBarcode has read the image size,
              // because that image belongs to this proxy.
              imageProxy.close();
            } else if (scanText) {
              // No barcodes, try text recognition
              scanWithTextRecognizer(inputImage, imageProxy);
            } else {
              imageProxy.close();
            }
          })
          .addOnFailureListener(e -> {
            // When barcode scanning fails, the frame still falls back to text recognition if text
            // scanning is enabled.
            if (scanText) {
              scanWithTextRecognizer(inputImage, imageProxy);
            } else {
              imageProxy.close();
            }
          })
          .addOnCompleteListener(task -> scanner.close());
    } else if (scanText) {
      // Only text scanning
      scanWithTextRecognizer(inputImage, imageProxy);
    } else {
      imageProxy.close();
    }
  }

  private void scanWithTextRecognizer(InputImage inputImage, ImageProxy imageProxy) {
    // A new recognizer is created for each call. It is closed together with the frame once its
    // task completes, whether the task succeeded or failed.
    TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    
    recognizer.process(inputImage)
        .addOnSuccessListener(text -> {
          // Empty text produces no event. Newlines become spaces, so two lines AB and CD are sent
          // as AB CD.
          if (text.getText().length() > 0) {
            // Clean up text: replace newlines with spaces
            String cleanedText = text.getText().replace("\n", " ");
            emitResult("text", cleanedText);
          }
        })
        .addOnCompleteListener(task -> {
          imageProxy.close();
          recognizer.close();
        });
  }

  private void adjustZoomForBarcode(Barcode barcode, Image image) {
    if (!autoZoom) return;

    Rect boundingBox = barcode.getBoundingBox();
    if (boundingBox == null) return;

    float barcodeWidth = boundingBox.width();
    float barcodeHeight = boundingBox.height();
    float barcodeArea = barcodeWidth * barcodeHeight;
    float imageArea = image.getWidth() * image.getHeight();
    // For example, a 200 by 100 box in a 1280 by 720 frame gives 20000 divided by 921600, about
    // 0.022. That is below the 0.1 target, so the zoom is raised.
    float barcodeRatio = barcodeArea / imageArea;

    // Target ratio (barcode should be at least 10% of frame)
    float targetRatio = 0.1f;

    if (barcodeRatio < targetRatio) {
      // Barcode is too small, zoom in
      float currentZoom = camera != null && camera.getCameraInfo() != null && camera.getCameraInfo().getZoomState() != null &&
          camera.getCameraInfo().getZoomState().getValue() != null
          ? camera.getCameraInfo().getZoomState().getValue().getZoomRatio()
          : 1f;
      
      float maxZoom = camera != null && camera.getCameraInfo() != null && camera.getCameraInfo().getZoomState() != null &&
          camera.getCameraInfo().getZoomState().getValue() != null
          ? camera.getCameraInfo().getZoomState().getValue().getMaxZoomRatio()
          : 1f;

      if (camera != null && camera.getCameraControl() != null) {
        // Zoom rises by 0.5 per detection, capped at the maximum. From 1.0 with a maximum of 4.0,
        // it goes to 1.5. With no zoom state, both values default to 1, so the ratio stays at 1.
        // This method never lowers the zoom.
        float newZoom = RangesKt.coerceAtMost(currentZoom + 0.5f, maxZoom);
        camera.getCameraControl().setZoomRatio(newZoom);
      }
    }
  }

  private void emitResult(String type, String data) {
    // Ensure view is attached and has valid ID
    int viewId = getId();
    // The event is addressed by view id. A view that is detached or has no id drops the result.
    if (!isAttachedToWindow() || viewId == View.NO_ID) {
      return;
    }
    
    WritableMap event = Arguments.createMap();
    event.putString("type", type);
    event.putString("value", data);

    try {
      Context context = getContext();
      if (context instanceof ReactContext) {
        ReactContext reactContext = (ReactContext) context;
        // The event is sent only while the React instance is active, and it is emitted under the
        // name onResult for this view's id.
        if (reactContext.hasActiveReactInstance()) {
          RCTEventEmitter eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
          eventEmitter.receiveEvent(viewId, "onResult", event);
        }
      }
    } catch (Exception e) {
      // Ignore emission errors
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stop the analysis executor and release the camera
    analysisExecutor.shutdown();
    // Shutting down stops the executor from accepting new frames but lets a frame already running
    // finish. Unbinding then releases the camera for other users.
    unbindCamera();
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    // Every layout request also posts the measure-and-layout task, so the view is measured and
    // laid out again on a later pass of the UI thread's queue.
    post(measureAndLayoutTask);
  }
}
