/*
 * Checks that SKPhotoBrowserModule.show hands PictureSelector a preview of the given photos. The
 * started intent must target PictureSelectorTransparentActivity at position 0, and the selector's
 * shared config must hold the Glide engine and a PhotoBrowserListener. Entries without a uri are
 * dropped. Nothing may start without a photo or without an activity, and a real file is loaded
 * through GlideImageLoader to check its bounded decode.
 */
package com.nortero.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.nortero.MainActivity;
import com.nortero.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SKPhotoBrowserModuleTest {

  @Test
  public void showOpensThePreviewAtTheFirstPhoto() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SKPhotoBrowserModule module = TestHost.module("SKPhotoBrowserModule", TestHost.context(activity));
    // PictureSelector takes calls within 600 ms of the device's start for double taps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // Three entries, the last without a uri, so only the first two reach the preview list.
    module.show(JavaOnlyArray.of(JavaOnlyMap.of("uri", "file:///a.jpg"), JavaOnlyMap.of("uri", "file:///b.jpg"),
        new JavaOnlyMap()));

    Intent preview = shadowOf(activity).getNextStartedActivity();
    assertEquals(PictureSelectorTransparentActivity.class.getName(), preview.getComponent().getClassName());
    // A default of -1 makes a missing extra fail the check.
    assertEquals(0, preview.getIntExtra("com.luck.picture.lib.current_preview_position", -1));
    // show leaves its settings in this shared config, and the test reads them back here rather
    // than from the intent.
    SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
    assertSame(GlideImageLoader.Companion.getInstance(), config.imageEngine);
    assertTrue(config.onExternalPreviewEventListener instanceof PhotoBrowserListener);
    List<String> photos = new ArrayList<>();
    for (LocalMedia media : config.selectedPreviewResult) {
      // Each entry is rendered as its path and mime type, and both photos must carry image/jpeg.
      photos.add(media.getPath() + " " + media.getMimeType());
    }
    assertEquals(List.of("file:///a.jpg image/jpeg", "file:///b.jpg image/jpeg"), photos);
    // Starting the preview activity from the recorded intent checks that it sets up with this
    // config without throwing.
    Robolectric.buildActivity(PictureSelectorTransparentActivity.class, preview).setup();
  }

  @Test
  public void opensNothingWithoutAPhotoOrAnActivity() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The same one-second wait as above, so the empty result below comes from the input alone and
    // not from calling too early.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // Neither entry has a uri, so nothing is shown.
    TestHost.<SKPhotoBrowserModule>module("SKPhotoBrowserModule", TestHost.context(activity))
        .show(JavaOnlyArray.of(new JavaOnlyMap(), JavaOnlyMap.of("title", "no uri")));
    // A photo, but the context has no current activity, so again nothing starts.
    TestHost.<SKPhotoBrowserModule>module("SKPhotoBrowserModule", TestHost.context(null))
        .show(JavaOnlyArray.of(JavaOnlyMap.of("uri", "file:///a.jpg")));

    // Only this activity's started intents are checked; the second call had no activity to start
    // from.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void glideLoadsTheImageIntoTheView() throws Exception {
    File file = File.createTempFile("photo", ".png");
    // An 80x60 PNG written with the JVM's ImageIO, which Glide reads back from a file uri.
    ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ImageView view = new ImageView(activity);

    GlideImageLoader.Companion.getInstance().loadImage(activity, view, "file://" + file.getAbsolutePath(), 40, 40);
    // Glide decodes off the main thread and delivers on it. The sleep lets the decode run, and
    // idle lets the result reach the view, for up to about 5 s.
    for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }

    Drawable image = view.getDrawable();
    assertNotNull(image);
    assertEquals(40, image.getIntrinsicWidth());
    // A 40x40 bound with fitCenter scales by 40/80 = 0.5, which turns 80x60 into 40x30 and keeps
    // the 4:3 shape.
    assertEquals(30, image.getIntrinsicHeight());
  }
}
