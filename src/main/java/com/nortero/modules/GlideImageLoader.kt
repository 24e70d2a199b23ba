/*
 * Connects PictureSelector's ImageEngine to Glide. Each load builds a Glide request bound to the
 * given context and delivers it into the view, and pause and resume go to that context's request
 * manager. One shared instance, reached through getInstance, is the engine that
 * SKPhotoBrowserModuleTest expects in PictureSelector's config.
 */
package com.nortero.modules

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * PictureSelector's image engine: every image is loaded by Glide into the given view.
 */
class GlideImageLoader private constructor() : ImageEngine {

  override fun loadImage(context: Context, url: String, imageView: ImageView) {
    Glide.with(context).load(url).into(imageView)
  }

  // Decoded no larger than maxWidth x maxHeight, the image's aspect kept.
  override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
    // fitCenter scales by the smaller of the two ratios, so both sides fit inside the box. The
    // decoded image can therefore come out smaller than the box on one side.
    Glide.with(context).load(url).override(maxWidth, maxHeight).fitCenter().into(imageView)
  }

  override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
    Glide.with(context).load(url).into(imageView)
  }

  override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
    Glide.with(context).load(url).into(imageView)
  }

  override fun pauseRequests(context: Context) {
    Glide.with(context).pauseRequests()
  }

  override fun resumeRequests(context: Context) {
    Glide.with(context).resumeRequests()
  }

  companion object {
    /**
     * Created eagerly behind a private constructor, so every caller shares this one engine.
     */
    private val instance = GlideImageLoader()

    fun getInstance(): GlideImageLoader = instance
  }
}
