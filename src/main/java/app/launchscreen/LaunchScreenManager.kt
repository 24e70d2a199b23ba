/*
 * Overlays a full-screen view, inflated from the layout resource named "launch_screen", on top of
 * an activity's decor view and removes it later. show lets the window draw edge to edge, including
 * into short-edge display cutouts on API 28 and up, and requests light status and navigation bar
 * appearance. The splash is held only through a weak reference. hide switches the manager off,
 * then fades out or removes the view and makes the window fit system windows again.
 */
package app.launchscreen

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowInsetsController
import java.lang.ref.WeakReference

object LaunchScreenManager {
  private var splashRef: WeakReference<View>? = null
  private var pendingHide: Runnable? = null
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Only hide changes this, and only to false, so every later show call returns early.
   */
  @Volatile private var enabled = true

  @JvmStatic
  fun show(activity: Activity) {
    if (!enabled || !shouldShow(activity)) {
      return
    }
    val window = activity.window
    hideSystemBars(activity)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val params = window.attributes
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
      window.attributes = params
    }

    // Passing the decor view as root with attachToRoot false gives the view matching layout params
    // without attaching it; addView on the next line attaches it.
    val splash = LayoutInflater.from(activity)
      .inflate(activity.resources.getIdentifier("launch_screen", "layout", activity.packageName), window.decorView as ViewGroup, false)

    (window.decorView as ViewGroup).addView(splash, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    splashRef = WeakReference(splash)
    // Returning CONSUMED stops the splash and its children from applying system bar insets, so its
    // content stays behind the bars.
    ViewCompat.setOnApplyWindowInsetsListener(splash) { _, _ -> WindowInsetsCompat.CONSUMED }
  }

  @JvmStatic
  fun hide(animated: Boolean) {
    enabled = false
    pendingHide?.let { handler.removeCallbacks(it) }
    pendingHide = null

    val view = splashRef?.get() ?: return
    // Clearing the reference first means a second hide call returns above instead of animating the
    // same view again.
    splashRef = null

    if (animated) {
      view.animate()
        .alpha(0f)
        .setDuration(200L)
        .withEndAction { hideAndRestore(view) }
        .start()
    } else {
      hideAndRestore(view)
    }
  }

  // A splash that is still attached to the same activity is not shown again.
  private fun shouldShow(activity: Activity): Boolean {
    val existing = splashRef?.get() ?: return true
    val isAttached = existing.parent != null && existing.isAttachedToWindow
    // The safe cast yields null for a non-Activity context, which makes this comparison false.
    val sameWindow = existing.context as? Activity === activity
    return !(isAttached && sameWindow)
  }

  private fun hideAndRestore(view: View) {
    detachFromParent(view)
    val window = (view.context as Activity).window
    WindowCompat.setDecorFitsSystemWindows(window, true)
  }

  private fun detachFromParent(view: View) {
    (view.parent as? ViewGroup)?.removeView(view)
  }

  @Suppress("DEPRECATION")
  private fun hideSystemBars(activity: Activity) {
    val window = activity.window
    // API 30 and up uses the insets controller. Older versions set the deprecated visibility
    // flags, and that assignment replaces any flags already set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      window.insetsController?.run {
        setSystemBarsAppearance(
          WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
          WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
        setSystemBarsAppearance(
          WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
          WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        )
      }
    } else {
      window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
  }
}
