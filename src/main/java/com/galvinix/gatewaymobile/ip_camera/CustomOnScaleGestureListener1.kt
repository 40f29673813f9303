/*
 * Records the latest pinch scale factor from a ScaleGestureDetector into scaleFactor, and returns
 * true from onScale and onScaleBegin so the detector keeps reporting the gesture.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.view.ScaleGestureDetector
import com.google.android.exoplayer2.ui.PlayerView

class CustomOnScaleGestureListener1(private val player: PlayerView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    // scaling factor
    private var scaleFactor = 0.0f

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        scaleFactor = detector.scaleFactor
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }
}
