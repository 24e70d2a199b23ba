/*
 * Opens an image preview from JavaScript. show turns each array entry's uri into a media item and
 * hands the list to the picture selector's preview, which loads images through the shared Glide
 * loader.
 */
package com.nortero.modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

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

    final ArrayList<LocalMedia> pics = new ArrayList<>();

    for (int i = 0, size = images.size(); i < size; i++) {
      // Null entries and entries whose uri is null are skipped, so the preview can hold fewer
      // items than the input.
      final ReadableMap image = images.getMap(i);

      String url = null;

      if (image != null) {
        url = image.getString("uri");
      }

      if (url != null) {
        final LocalMedia photo = LocalMedia.create();

        photo.setPath(url);
        // Every item is labelled JPEG whatever its real format.
        photo.setMimeType("image/jpeg");

        pics.add(photo);
      }
    }

    // An empty result opens nothing and returns silently.
    if (!pics.isEmpty()) {
      // Position 0 refers to pics, not images: for input [null, {uri: u}] the preview starts on u.
      PictureSelector.create(activity)
        .openPreview()
        .setImageEngine(GlideImageLoader.Companion.getInstance())
        .setExternalPreviewEventListener(new PhotoBrowserListener())
        .startActivityPreview(0, false, pics);
    }
  }
}
