/*
 * Replaces MediaStore.Images.Media.getBitmap in tests that list this shadow. The uri is opened
 * through the content resolver and decoded, so a missing file throws from openInputStream.
 * try-with-resources closes the stream whether decoding succeeds or not, and data that does not
 * decode gives null.
 */
package com.nortero;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own MediaStore shadow makes a bitmap for any uri; this one reads the uri as
 * Android does, so a uri that names no file fails.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

  @Implementation
  protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
    try (InputStream input = resolver.openInputStream(uri)) {
      return BitmapFactory.decodeStream(input);
    }
  }
}
