/*
 * Drives LocationModule and ImageOCRModule through TestHost as the bridge would, with
 * Robolectric's shadows in place of the location service and the media store. Each call gets a
 * recording promise, and the test reads settled[0]: the settling method's name, then its
 * arguments. instrumentedPackages lets Robolectric apply ShadowArguments to the bridge package, so
 * the location map can be read back.
 */
package com.nortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.nortero.modules.ImageOCRModule;
import com.nortero.modules.LocationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class LocationAndOcrModulesTest {

  /**
   * Builds a fix with its own time, the field that LocationModule compares.
   */
  private static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(accuracy);
    location.setTime(time);
    return location;
  }

  @Test
  public void resolvesTheNewerOfTheGpsAndNetworkFixes() {
    // Fine permission alone passes the module's check.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager manager =
        (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    // GPS holds the more accurate but older fix, so the module must still pick the network fix at
    // 2000 over the GPS fix at 1000.
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 48.1, 11.5, 5f, 1000L));
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 42.3, -83.0, 30f, 2000L));
    Object[][] settled = new Object[1][];

    TestHost.<LocationModule>module("LocationModule", TestHost.context(null)).getCurrentLocation(TestHost.promise(settled));

    // resolve has a single argument, the map.
    assertEquals("resolve", settled[0][0]);
    ReadableMap location = (ReadableMap) settled[0][1];
    assertEquals(42.3, location.getDouble("latitude"), 1e-9);
    assertEquals(-83.0, location.getDouble("longitude"), 1e-9);
    // Accuracy went through a float, hence the looser tolerance.
    assertEquals(30.0, location.getDouble("accuracy"), 1e-6);
  }

  @Test
  public void rejectsWithoutPermissionOrFix() {
    // No permission is granted and no fix is set yet, so the first call stops at the permission
    // check.
    LocationModule module = TestHost.module("LocationModule", TestHost.context(null));
    Object[][] settled = new Object[1][];

    module.getCurrentLocation(TestHost.promise(settled));
    // reject(code, message) puts the code in settled[0][1].
    assertEquals("E_LOCATION_PERMISSION", settled[0][1]);

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    // The second call overwrites settled[0], so the next assertion reads only this call. Coarse
    // permission now passes, but there is still no fix.
    module.getCurrentLocation(TestHost.promise(settled));
    assertEquals("E_LOCATION_UNAVAILABLE", settled[0][1]);
  }

  @Test
  @Config(shadows = ShadowMediaImages.class)
  public void rejectsAnImageThatCannotBeRead() {
    Object[][] settled = new Object[1][];
    // ShadowMediaImages makes InputImage read this missing file for real, which throws
    // FileNotFoundException, and the module passes it to reject.
    String uri = "file://" + new File("target/no-such-image.png").getAbsolutePath();

    TestHost.<ImageOCRModule>module("ImageOCRModule", TestHost.context(null)).recognizeText(uri, TestHost.promise(settled));
    // Drains the main looper, so a rejection delivered through ML Kit's task would also be
    // recorded before the check.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("reject", settled[0][0]);
    assertTrue(settled[0][1] instanceof FileNotFoundException);
  }
}
