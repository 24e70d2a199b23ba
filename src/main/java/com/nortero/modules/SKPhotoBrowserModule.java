package com.nortero.modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

public final class SKPhotoBrowserModule extends ReactContextBaseJavaModule {

  public SKPhotoBrowserModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SKPhotoBrowserModule";
  }

  @ReactMethod
  public final void show(ReadableArray images) {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    final ArrayList<I6.a_2> pics = new ArrayList<>();

    for (int i = 0, size = images.size(); i < size; i++) {
      final ReadableMap image = images.getMap(i);

      String url = null;

      if (image != null) {
        url = image.getString("uri");
      }

      if (url != null) {
        final I6.a_2 photo = I6.a_2.a();

        photo.n0(url);
        photo.h0("image/jpeg");

        pics.add(photo);
      }
    }

    // The browser is only opened when at least one entry produced a photo.
    if (!pics.isEmpty()) {
      D6.g_2.a(activity)
        .d()
        .b(GlideImageLoader.Companion.getInstance())
        .a(new PhotoBrowserListener())
        .c(0, false, pics);
    }
  }
}
