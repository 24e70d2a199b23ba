package com.nortero.modules;

import K6.c_2;

import android.content.Context;

/**
 * Both callbacks are no-ops, and a always returns false.
 */
public final class PhotoBrowserListener implements c_2 {

  PhotoBrowserListener() {
  }

  @Override
  public boolean a(Context context, I6.a_2 media) {
    return false;
  }

  @Override
  public void b(int i) {

  }
}
