// Stand-in for the arc chart library's series data (a renderer of outside code that no registry serves): series settings, per-series state and animator listeners.
package chartdata

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import anim.FloatAnimator
import app.chart.SeriesEvent

/** One arc's settings: colours, value range, line width and how long a move over the whole range takes. */
class ChartSeries private constructor(builder: ChartSeriesBuilder) {
    @JvmField var color: Int = builder.color
    @JvmField val secondColor: Int = builder.secondColor
    @JvmField val minValue: Float = builder.minValue
    @JvmField val maxValue: Float = builder.maxValue
    @JvmField val initialValue: Float = builder.initialValue
    @JvmField val lineWidth: Float = builder.lineWidth
    @JvmField val interpolator: Interpolator? = builder.interpolator
    @JvmField val duration: Long = builder.duration
    @JvmField val capRound: Boolean = builder.capRound
    @JvmField val listeners = ArrayList<UpdateListener>()

    fun interface UpdateListener {
        fun onUpdated()
    }

    class ChartSeriesBuilder @JvmOverloads constructor(internal val color: Int, internal val secondColor: Int = color) {
        internal var minValue = 0f
        internal var maxValue = 100f
        internal var initialValue = 0f
        internal var lineWidth = 30f
        internal var interpolator: Interpolator? = null
        internal var duration = 5000L
        internal var capRound = true

        fun setRange(minValue: Float, maxValue: Float, initialValue: Float) = apply {
            this.minValue = minValue
            this.maxValue = maxValue
            this.initialValue = initialValue
        }

        fun setLineWidth(lineWidth: Float) = apply { this.lineWidth = lineWidth }

        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }

        fun setTransitionDuration(duration: Long) = apply { this.duration = duration }

        fun setCapRound(capRound: Boolean) = apply { this.capRound = capRound }

        fun build() = ChartSeries(this)
    }
}

/** The state of one series in the view: where its arc ends now and where a running move takes it. */
class ChartEvent(@JvmField val seriesItem: ChartSeries, @JvmField val view: View?) {
    @JvmField val tag = "ChartEvent"
    @JvmField var active = false
    @JvmField var visible = true
    @JvmField var eventType: SeriesEvent.EventType? = null
    @JvmField var percentComplete = 0f
    @JvmField var colorTransition: ColorTransition? = null
    @JvmField var animator: FloatAnimator? = null
    @JvmField var startValue = seriesItem.initialValue
    @JvmField var currentValue = seriesItem.initialValue
    @JvmField var endValue = seriesItem.initialValue

    fun cancelAnimation() {
        animator?.cancel()
        animator = null
    }

    fun applyVisibility(event: SeriesEvent, show: Boolean) {
        visible = show
        view?.invalidate()
    }

    /** Back to the series' initial value, as before any event. */
    fun reset() {
        cancelAnimation()
        active = false
        startValue = seriesItem.initialValue
        currentValue = seriesItem.initialValue
        endValue = seriesItem.initialValue
        percentComplete = 0f
        view?.invalidate()
    }
}

class ColorTransition(@JvmField val startColor: Int, @JvmField val endColor: Int)

enum class EffectType { EFFECT_SPIRAL_OUT, EFFECT_SPIRAL_EXPLODE }

class MoveUpdateListener(private val series: ChartEvent) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        series.currentValue = animation.animatedValue as Float
        series.percentComplete = animation.animatedFraction
        series.seriesItem.listeners.forEach { it.onUpdated() }
        series.view?.invalidate()
    }
}

class MoveEndListener(private val series: ChartEvent, private val colorChanged: Boolean, private val event: SeriesEvent) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        // A cancelled move keeps the value it reached; the next move starts from there.
        if (cancelled) return
        series.currentValue = series.endValue
        series.percentComplete = 1f
        series.active = false
        if (colorChanged) series.colorTransition = null
        series.view?.invalidate()
    }
}

class ColorUpdateListener(private val series: ChartEvent) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        series.percentComplete = animation.animatedFraction
        series.view?.invalidate()
    }
}

/** Ends a colour change; SeriesEvent carries no listener of its own to tell. */
class EventCompletionListener(private val event: SeriesEvent) : AnimatorListenerAdapter()
