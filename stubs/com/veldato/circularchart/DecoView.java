// Stand-in for the arc chart view (a renderer of outside code that no registry serves): keeps its series, runs the events it is given and draws each series as an arc.
package com.veldato.circularchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.chart.EventDispatcher;
import app.chart.SeriesEvent;
import app.chart.SeriesEventRunnable;
import chartdata.ChartEvent;
import chartdata.ChartSeries;

public class DecoView extends View implements EventDispatcher.Listener {

    public final String tag = "DecoView";
    public final ArrayList<ChartEvent> seriesList = new ArrayList<>();
    private EventDispatcher dispatcher;
    private int totalAngle = 360;
    private int rotateAngle = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The arc spans totalAngle degrees, centred on the top, turned by rotateAngle. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /** Adds a series and returns its index, which events name. */
    public int addSeries(ChartSeries item) {
        seriesList.add(new ChartEvent(item, this));
        invalidate();
        return seriesList.size() - 1;
    }

    public ArrayList<ChartEvent> getSeries() {
        return seriesList;
    }

    public void deleteAll() {
        for (ChartEvent series : seriesList) {
            series.cancelAnimation();
        }
        seriesList.clear();
        invalidate();
    }

    public void resetSeries() {
        for (ChartEvent series : seriesList) {
            series.reset();
        }
    }

    /** Runs the event after its delay on this thread's looper. */
    public void addEvent(SeriesEvent event) {
        if (dispatcher == null) {
            dispatcher = new EventDispatcher(this);
        }
        dispatcher.handler.postDelayed(new SeriesEventRunnable(dispatcher,
                event.type == SeriesEvent.EventType.EVENT_SHOW, event,
                event.type == SeriesEvent.EventType.EVENT_HIDE), event.delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startAngle = 270 - totalAngle / 2f + rotateAngle;
        for (ChartEvent series : seriesList) {
            ChartSeries item = series.seriesItem;
            if (!series.visible || item.maxValue <= item.minValue) continue;
            float inset = item.lineWidth / 2;
            bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(item.lineWidth);
            paint.setStrokeCap(item.capRound ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            paint.setColor(item.color);
            float sweep = totalAngle * (series.currentValue - item.minValue) / (item.maxValue - item.minValue);
            if (sweep > 0) canvas.drawArc(bounds, startAngle, sweep, false, paint);
        }
    }
}
