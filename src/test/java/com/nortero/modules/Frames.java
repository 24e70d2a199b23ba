/*
 * Every frame from one Frames instance adds to the same reads and closes counters, so a test
 * compares them with the number of frames it passed in. Frames are interface proxies. Only close,
 * getImage, getImageInfo and getFormat answer, and any other ImageProxy method returns null. The
 * image, if any, is made once per frame, so repeated getImage calls return the same object.
 */
package com.nortero.modules;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.lang.reflect.Proxy;

/**
 * A camera's frames, made by the test: an ImageProxy that counts how often it is read and closed.
 */
final class Frames {

  /**
   * reads and closes are shared across all frames this instance made; neither is ever reset.
   */
  int reads;
  int closes;

  /** A frame; with an image of 1280x720 in YUV_420_888, as CameraX delivers, or with none. */
  ImageProxy frame(boolean withImage) {
    // A frame without an image still counts a read when getImage returns null.
    Image image = withImage ? new YuvImage() : null;
    ImageInfo info = (ImageInfo) Proxy.newProxyInstance(ImageInfo.class.getClassLoader(),
        new Class<?>[] {ImageInfo.class}, (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? 0 : null);
    return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[] {ImageProxy.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "close":
              closes++;
              return null;
            case "getImage":
              reads++;
              return image;
            case "getImageInfo":
              return info;
            default:
              // getFormat reports YUV_420_888 even for a frame without an image.
              return method.getName().equals("getFormat") ? ImageFormat.YUV_420_888 : null;
          }
        });
  }

  private static final class YuvPlane extends Image.Plane {
    private final java.nio.ByteBuffer buffer;
    private final int pixelStride;

    YuvPlane(int size, int pixelStride) {
      this.buffer = java.nio.ByteBuffer.allocateDirect(size);
      this.pixelStride = pixelStride;
    }

    @Override
    public int getRowStride() {
      // Every plane reports a row stride of 1280, the full width. The chroma planes pair it with a
      // pixel stride of 2.
      return 1280;
    }

    @Override
    public int getPixelStride() {
      return pixelStride;
    }

    @Override
    public java.nio.ByteBuffer getBuffer() {
      return buffer;
    }
  }

  private static final class YuvImage extends Image {
    @Override
    public int getFormat() {
      return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
      return 1280;
    }

    @Override
    public int getHeight() {
      return 720;
    }

    @Override
    public long getTimestamp() {
      return 0;
    }

    @Override
    public int getTransform() {
      return 0;
    }

    @Override
    public int getScalingMode() {
      return 0;
    }

    @Override
    public Plane[] getPlanes() {
      // Sizes follow 4:2:0 sampling: the Y plane has 1280*720 = 921600 bytes and each chroma plane
      // half that, 460800. Each call builds new zero-filled direct buffers, so nothing written to
      // one call's planes persists.
      return new Plane[] {new YuvPlane(1280 * 720, 1), new YuvPlane(1280 * 720 / 2, 2), new YuvPlane(1280 * 720 / 2, 2)};
    }

    @Override
    public void close() {
    }
  }
}
