/*
 * Animates a view's layout height frame by frame. expand measures the natural height and grows up
 * to it. collapse shrinks from the last measured height and then hides the view. Both build their
 * animation in heightAnimation, which applies a height function of time on each frame for 300 ms
 * and asks for a new layout.
 */
package com.norlafen.sindbad.uitl

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Shows a view by growing its height from 0, and hides it by shrinking it back (then GONE).
 */
object ExpandAnimation {

    fun expand(v: View) {
        // Measured at the parent's exact width with unbounded height to get the full natural
        // height. The parent must be a View that is already laid out.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = v.measuredHeight
        // Set before VISIBLE, so the first layout shows the view at 1 pixel rather than at full
        // height.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        // Height is target times t, so a 200 px view is 100 px at t = 0.5. The last frame switches
        // to WRAP_CONTENT so the view then follows its content.
        v.startAnimation(heightAnimation(v) { t ->
            if (t == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (target * t).toInt()
        })
    }

    fun collapse(v: View) {
        // Uses the last measure, so the view must already have been measured and laid out.
        val initial = v.measuredHeight
        // A 200 px view is 150 px at t = 0.25. The last frame's WRAP_CONTENT is not seen, because
        // the view goes GONE at the end.
        val animation = heightAnimation(v) { t ->
            if (t == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else initial - (initial * t).toInt()
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // GONE so the view takes no space once it has shrunk.
                v.visibility = View.GONE
            }
        })
        v.startAnimation(animation)
    }

    private fun heightAnimation(v: View, height: (Float) -> Int) = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Sets the height for this frame and relayouts, which is what makes the view grow or
            // shrink.
            v.layoutParams.height = height(interpolatedTime)
            v.requestLayout()
        }

        // Tells the framework the view's bounds change on every frame.
        override fun willChangeBounds() = true
    }.apply { duration = 300 }
}
