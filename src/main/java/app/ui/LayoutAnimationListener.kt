/*
 * Applies each frame of an Int ValueAnimator to a view's size. It writes the animated value into
 * one held LayoutParams object and assigns it back, which makes the view lay out again. Modes 0
 * and 1 animate height. Any other mode animates width and needs FrameLayout params on a
 * LinearLayout target.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

class LayoutAnimationListener(
    private val params: ViewGroup.LayoutParams,
    private val target: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                params.height = animation.animatedValue as Int
                target.layoutParams = params
            }

            1 -> {
                params.height = animation.animatedValue as Int
                target.layoutParams = params
            }

            else -> {
                val animatedWidth = animation.animatedValue as Int
                val frameParams = params as FrameLayout.LayoutParams
                frameParams.width = animatedWidth
                (target as LinearLayout).layoutParams = frameParams
            }
        }
    }
}
