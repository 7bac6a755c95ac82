// Stand-in for the arc chart library's value animator (outside code that no registry serves): Android's ValueAnimator between floats.
package anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.Interpolator

class FloatAnimator private constructor(values: FloatArray) {
    private val animator = ValueAnimator.ofFloat(*values)

    /** Set before start(); null keeps ValueAnimator's own. */
    @JvmField var interpolator: Interpolator? = null

    /** A negative duration (the library's "none given") runs at once. */
    fun setDuration(duration: Long) {
        animator.duration = maxOf(0L, duration)
    }

    fun addUpdateListener(listener: ValueAnimator.AnimatorUpdateListener) = animator.addUpdateListener(listener)

    fun addListener(listener: Animator.AnimatorListener) = animator.addListener(listener)

    fun start() {
        interpolator?.let { animator.interpolator = it }
        animator.start()
    }

    fun cancel() = animator.cancel()

    companion object {
        @JvmStatic
        fun ofFloat(vararg values: Float) = FloatAnimator(values)
    }
}
