/*
 * Checks MyTool's canSwitchCamera against cameras registered through Cameras. It must answer true
 * with a front and a back camera, false with one camera, and false when a streamless camera makes
 * CameraX's start fail. CameraX is shut down after each test, so the next one starts its provider
 * again.
 */
package com.nortero.modules;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCharacteristics;

import com.nortero.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyToolModuleTest {

  @After
  public void shutDownCameraX() throws InterruptedException {
    Cameras.shutDown();
  }

  private static Object canSwitchCamera() throws InterruptedException {
    Object[][] settled = new Object[1][];
    TestHost.<MyToolModule>module("MyTool", TestHost.context(null)).canSwitchCamera(TestHost.promise(settled));
    // Waits until the promise has settled, then requires resolve. Even a failed CameraX start is
    // expected to resolve false, not reject.
    Cameras.idleUntil(() -> settled[0] != null);
    assertEquals("resolve", settled[0][0]);
    return settled[0][1];
  }

  @Test
  public void canSwitchWithAFrontAndABackCamera() throws InterruptedException {
    Cameras.add("0", CameraCharacteristics.LENS_FACING_BACK, true);
    Cameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, true);

    assertEquals(true, canSwitchCamera());
  }

  @Test
  public void cannotSwitchWithOneCameraOrWhenCameraXFails() throws InterruptedException {
    Cameras.add("0", CameraCharacteristics.LENS_FACING_BACK, true);
    assertEquals(false, canSwitchCamera());
    // Shutting down here lets CameraX start again for the next check. Camera 0 stays registered,
    // so it is the streamless camera 1 that makes the start fail.
    Cameras.shutDown();

    Cameras.add("1", CameraCharacteristics.LENS_FACING_FRONT, false);
    assertEquals(false, canSwitchCamera());
  }
}
