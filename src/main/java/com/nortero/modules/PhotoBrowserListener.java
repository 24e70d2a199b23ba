/*
 * Serves as the external preview event listener that SKPhotoBrowserModule attaches to its image
 * preview.
 */
package com.nortero.modules;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;

import android.content.Context;

/**
 * Both callbacks are no-ops, and onLongPressDownload always returns false.
 */
public final class PhotoBrowserListener implements OnExternalPreviewEventListener {

  /**
   * Package-private, so only code in this package can create one.
   */
  PhotoBrowserListener() {
  }

  @Override
  public boolean onLongPressDownload(Context context, LocalMedia media) {
    return false;
  }

  @Override
  public void onPreviewDelete(int position) {

  }
}
