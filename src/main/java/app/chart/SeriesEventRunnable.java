/*
 * Applies one SeriesEvent to the DecoView reached through the dispatcher's listener, and does
 * nothing when that listener is null. Move and color-change events act on the series at the
 * event's index: its running animation is cancelled, its color and values are set, and a
 * FloatAnimator with update and end listeners carries the change out. Show and hide act on the
 * matching series, or on every series when the index is negative, and a show also makes the view
 * visible. Effect events are rejected with a log or an exception.
 */
package app.chart;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.veldato.circularchart.DecoView;

import anim.FloatAnimator;

import java.util.ArrayList;

import chartdata.ChartEvent;
import chartdata.ChartSeries;
import chartdata.ColorTransition;
import chartdata.ColorUpdateListener;
import chartdata.EffectType;
import chartdata.EventCompletionListener;
import chartdata.MoveEndListener;
import chartdata.MoveUpdateListener;

import text.TextBuilder;

public final class SeriesEventRunnable implements Runnable {

    public final EventDispatcher dispatcher;
    public final SeriesEvent event;
    public final boolean reverse;
    public final boolean force;

    @Override
    public final void run() {
        boolean force = this.force;
        SeriesEvent event = this.event;
        if (force) {
            event.getClass();
        }
        if (!reverse) {
            event.getClass();
        }

        EventDispatcher.Listener listener = dispatcher.listener;
        // Any listener that is not a DecoView fails this cast with ClassCastException.
        if (null != listener) {
            DecoView view = (DecoView) listener;
            SeriesEvent.EventType eventType = event.type;
            int seriesIndex = event.seriesIndex;

            if (eventType == SeriesEvent.EventType.EVENT_MOVE || eventType == SeriesEvent.EventType.EVENT_COLOR_CHANGE) {

                ArrayList<ChartEvent> events = view.seriesList;
                if (null != events) {
                    // An index equal to or past the series count throws before any state changes,
                    // e.g. index 3 with 3 series; negative indexes pass this check.
                    if (events.size() <= seriesIndex) {
                        throw new IllegalArgumentException(TextBuilder.startBuilder("Invalid index: Position out of range (Index: ", seriesIndex,
                                " Series Count: ").append(view.seriesList.size()).append(")").toString());
                    }

                    if (seriesIndex >= 0 && seriesIndex < view.seriesList.size()) {
                        ChartEvent eventRunnable = view.seriesList.get(seriesIndex);
                        if (eventType == SeriesEvent.EventType.EVENT_COLOR_CHANGE) {
                            eventRunnable.cancelAnimation();
                            eventRunnable.active = true;
                            eventRunnable.eventType = eventType;
                            eventRunnable.percentComplete = 0.0f;

                            int color = event.color;
                            // Color is applied only when alpha is above zero; the Builder always
                            // sets a fully transparent color, so events built through it log this
                            // warning instead.
                            boolean hasColor = Color.alpha(color) > 0;
                            if (hasColor) {
                                ChartSeries series = eventRunnable.seriesItem;
                                // The transition captures the series' old color before the series
                                // takes the new one, so these two lines must stay in this order.
                                eventRunnable.colorTransition = new ColorTransition(series.color, color);
                                series.color = color;

                                // A 0-to-1 animator drives the color transition, and completion is
                                // reported against the original event.
                                eventRunnable.animator = FloatAnimator.ofFloat(0f, 1f);
                                eventRunnable.animator.setDuration(-1L);
                                eventRunnable.animator.interpolator = new LinearInterpolator();
                                eventRunnable.animator.addUpdateListener(new ColorUpdateListener(eventRunnable));
                                eventRunnable.animator.addListener(new EventCompletionListener(this.event));
                                eventRunnable.animator.start();
                            } else {
                                Log.w(eventRunnable.tag, "Must set new color to start CHANGE_COLOR event");
                            }
                        } else {
                            eventRunnable.eventType = eventType;
                            eventRunnable.active = true;
                            eventRunnable.cancelAnimation();

                            int color = event.color;
                            boolean hasColor = Color.alpha(color) > 0;

                            ChartSeries series = eventRunnable.seriesItem;
                            // A visible color carried by a move is switched at once, and hasColor
                            // is handed to the end listener too.
                            if (hasColor) {
                                eventRunnable.colorTransition = new ColorTransition(series.color, color);
                                series.color = color;
                            }

                            // Starting from the current value lets a move that interrupts another
                            // continue from wherever the series had reached.
                            eventRunnable.startValue = eventRunnable.currentValue;
                            eventRunnable.endValue = event.value;

                            // Moves shorter than 0.01 skip the animator: the series jumps to the
                            // end value and its listeners are notified once, e.g. 50.004 to 50.0.
                            if (Math.abs(eventRunnable.endValue - eventRunnable.startValue) < 0.01) {
                                eventRunnable.cancelAnimation();
                                eventRunnable.currentValue = eventRunnable.endValue;
                                eventRunnable.percentComplete = 1.0f;

                                for (ChartSeries.UpdateListener callback : series.listeners) {
                                    callback.onUpdated();
                                }
                            } else {
                                // Duration scales with the part of the full range being travelled
                                long abs = Math.abs((int) ((eventRunnable.startValue - eventRunnable.endValue) / series.maxValue * series.duration));
                                eventRunnable.animator = FloatAnimator.ofFloat(eventRunnable.startValue, eventRunnable.endValue);
                                // For example start 20, end 80, maxValue 100 and duration 1000
                                // give (20 - 80) / 100 * 1000 = -600, made positive as 600.
                                eventRunnable.animator.setDuration(abs);

                                // Without a series interpolator the animator keeps whatever
                                // interpolator it was created with.
                                Interpolator timeInterpolator = series.interpolator;
                                if (null != timeInterpolator) {
                                    eventRunnable.animator.interpolator = timeInterpolator;
                                }
                                eventRunnable.animator.addUpdateListener(new MoveUpdateListener(eventRunnable));
                                eventRunnable.animator.addListener(new MoveEndListener(eventRunnable, hasColor, event));
                                eventRunnable.animator.start();
                            }
                        }
                    } else {
                        // Only negative indexes land here, since larger ones already threw, so
                        // they are logged and ignored.
                        Log.e(view.tag, TextBuilder.startBuilder("Ignoring move request: Invalid array index. Index: ", seriesIndex, " Size: ")
                                .append(view.seriesList.size()).toString());
                    }
                }
            }

            if (eventType == SeriesEvent.EventType.EVENT_SHOW || eventType == SeriesEvent.EventType.EVENT_HIDE) {
                if (eventType == SeriesEvent.EventType.EVENT_SHOW) {
                    // Hiding leaves the view's own visibility unchanged.
                    view.setVisibility(View.VISIBLE);
                }
                // A null list skips the per-series step, though a show has still made the view
                // visible.
                if (null != view.seriesList) {
                    for (int i = 0; i < view.seriesList.size(); i++) {
                        // A negative index selects every series; an index past the end matches
                        // none and is skipped without error.
                        if (seriesIndex == i || seriesIndex < 0) {
                            view.seriesList.get(i).applyVisibility(this.event, eventType == SeriesEvent.EventType.EVENT_SHOW);
                        }
                    }
                }
            }

            // Effects carry no effect type, so running one on a series always fails
            if (event.type == SeriesEvent.EventType.EVENT_EFFECT && null != view.seriesList) {
                // An effect needs a concrete series, so a negative index is only logged.
                if (seriesIndex < 0) {
                    Log.e(view.tag, "EffectType " + event.type.toString() + " must specify valid data series index");
                } else if (EffectType.EFFECT_SPIRAL_EXPLODE == null) {
                    // Series before the index are hidden one by one until it is reached; an index
                    // past the end hides them all without throwing.
                    for (int i = 0; i < view.seriesList.size(); i++) {
                        ChartEvent eventRunnable2 = view.seriesList.get(i);
                        if (i == seriesIndex) {
                            eventRunnable2.getClass();
                            throw new IllegalStateException("Unable to execute null effect type");
                        }
                        eventRunnable2.applyVisibility(this.event, false);
                    }
                } else {
                    // An index past the end matches no series, so this loop finishes without
                    // throwing.
                    for (int i = 0; i < view.seriesList.size(); i++) {
                        if (seriesIndex == i || seriesIndex < 0) {
                            view.seriesList.get(i).getClass();
                            throw new IllegalStateException("Unable to execute null effect type");
                        }
                    }
                }
            }
        }
    }

    public SeriesEventRunnable(EventDispatcher dispatcher, boolean force, SeriesEvent event, boolean reverse) {
        this.dispatcher = dispatcher;
        this.force = force;
        this.event = event;
        this.reverse = reverse;
    }
}
