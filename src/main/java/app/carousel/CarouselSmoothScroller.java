/*
 * Smooth scroller whose direction and per-child distance both come from the gap between the
 * manager's G0 result for a position and its p field.
 */
package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends LinearSmoothScroller {

    public final CarouselLayoutManager carousel;

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        CarouselLayoutManager carousel = this.carousel;
        com.google.android.material.carousel.b_2 carouselOrientationHelper = carousel.u;
        if (carouselOrientationHelper == null) {
            return null;
        }
        // Only x is set, so the vector is horizontal; its sign follows whether G0 exceeds p.
        float pivot = carousel.G0(carouselOrientationHelper.a_5, targetPosition) - carousel.p;
        return new PointF(pivot, 0f);
    }

    @Override
    public final int f(View targetChild, int active) {
        CarouselLayoutManager carousel = this.carousel;
        // Same gap with the opposite sign, p minus G0, and u is not null-checked here; the cast
        // truncates, e.g. -12.7 gives -12.
        float pivot = carousel.p - carousel.G0(carousel.u.a_5, RecyclerView.m_2.G(targetChild));
        return (int) pivot;
    }

    public CarouselSmoothScroller(CarouselLayoutManager carousel, Context context) {
        super(context);
        this.carousel = carousel;
    }
}
