/*
 * Registers cameras with Robolectric's CameraManager shadow, so that CameraX finds them, and
 * drives the main looper while CameraX works. Cameras stay registered for the rest of the test.
 * shutDown stops CameraX's process-wide provider; MyToolModuleTest calls it after each test, and
 * between two setups in one test, so the next check starts the provider again.
 */
package com.nortero.modules;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * The device's cameras, stood in by Robolectric's camera shadows for CameraX to find.
 */
final class Cameras {

  private Cameras() {
  }

  /**
   * A camera facing CameraCharacteristics.LENS_FACING_FRONT or _BACK, with what CameraX reads; one
   * without its stream configurations makes CameraX's start fail.
   */
  static void add(String id, int lensFacing, boolean withStreams) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    // Values set on the shadow are what characteristics.get returns. The sets made after addCamera
    // are therefore still seen by whoever reads this camera.
    ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
    shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
        .addCamera(id, characteristics);
    // A camera without streams has only its lens facing.
    if (!withStreams) {
      return;
    }
    shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
    // Formats as the framework keeps them: 0x21 JPEG (BLOB), 0x22 PRIVATE, 0x23 YUV_420_888.
    StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
    for (int format : new int[] {0x21, 0x22, 0x23}) {
      // There are two sizes per format, 1280x720 and 320x240, over three formats, so the map holds
      // six output entries.
      streams.addOutputSize(format, new Size(1280, 720)).addOutputSize(format, new Size(320, 240));
    }
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
  }

  /** Runs the main looper, whose clock CameraX's delays follow, until done or 30 s have passed. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // 300 rounds of 100 ms on the looper clock give the 30 s bound. The 5 ms real sleep gives
    // CameraX's own threads time to post their work. When time runs out the loop returns without
    // failing, so callers check the outcome themselves.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      Thread.sleep(5);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** CameraX's provider lives as long as the process: each test starts it afresh. */
  static void shutDown() throws InterruptedException {
    Future<Void> shutdown = ProcessCameraProvider.shutdown();
    // Waits on the shutdown future the same way, since finishing it also needs the main looper to
    // run.
    idleUntil(shutdown::isDone);
  }
}
