/*
 * Serves JavaScript's getCurrentLocation from cached fixes only. After a permission check, it asks
 * LocationManager for the last known fix of the GPS and network providers. It then resolves with
 * the newer fix as latitude, longitude and accuracy. No new fix is requested, so the answer is as
 * old as the newest cached one, and a device with none rejects.
 */
package com.nortero.modules;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Reports the device's current location: the newest fix of the GPS and network providers.
 */
public final class LocationModule extends ReactContextBaseJavaModule {

  public LocationModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "LocationModule";
  }

  @ReactMethod
  public void getCurrentLocation(final Promise promise) {
    Context context = getReactApplicationContext();
    // Either fine or coarse permission is enough. The call rejects with E_LOCATION_PERMISSION only
    // when both are missing.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
      promise.reject("E_LOCATION_PERMISSION", "Location permission is not granted");
      return;
    }

    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    // The newer fix by time wins, whatever its accuracy. A GPS fix at time 1000 with 5 m loses to
    // a network fix at time 2000 with 30 m. A null result is skipped, and on equal times the GPS
    // fix stays, since the comparison is strict.
    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
      Location fix = manager.getLastKnownLocation(provider);
      if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
        newest = fix;
      }
    }
    // Reached when both providers returned null.
    if (newest == null) {
      promise.reject("E_LOCATION_UNAVAILABLE", "No location fix is available");
      return;
    }

    WritableMap location = Arguments.createMap();
    location.putDouble("latitude", newest.getLatitude());
    location.putDouble("longitude", newest.getLongitude());
    // getAccuracy gives a float in meters, which is widened to double for the map.
    location.putDouble("accuracy", newest.getAccuracy());
    promise.resolve(location);
  }
}
