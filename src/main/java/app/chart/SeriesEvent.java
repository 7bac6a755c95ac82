/*
 * Immutable record of one chart event (its type, delay, series index, value and color), copied
 * from a Builder. The Builder always sets EVENT_MOVE and a fully transparent color, so only the
 * value, index and delay differ between built events.
 */
package app.chart;

import android.graphics.Color;

public final class SeriesEvent {

    public final EventType type;
    public final long delay;
    public final int seriesIndex;
    public final float value;
    public final int color;

    public enum EventType {
        EVENT_MOVE,
        EVENT_SHOW,
        EVENT_HIDE,
        EVENT_EFFECT,
        EVENT_COLOR_CHANGE
    }

    public static final class Builder {
        public final EventType type;

        public final float value;
        public final int color;
        public int seriesIndex;
        public long delay;

        public Builder(float pos) {
            // -1 is the default; SeriesEventRunnable logs and ignores a move with a negative
            // index.
            seriesIndex = -1;
            // Alpha 0 means SeriesEventRunnable applies no color change for events built here.
            color = Color.parseColor("#00000000");
            type = EventType.EVENT_MOVE;
            value = pos;
        }

        public Builder setIndex(int index) {
            seriesIndex = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public SeriesEvent build() {
            return new SeriesEvent(this);
        }
    }

    public SeriesEvent(Builder builder) {
        this.type = builder.type;
        this.delay = builder.delay;
        this.seriesIndex = builder.seriesIndex;
        this.value = builder.value;
        this.color = builder.color;
    }
}
