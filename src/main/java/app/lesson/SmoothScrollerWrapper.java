/*
 * Adjusts a RecyclerView smooth scroll by mode, with the owner object supplying scroll geometry.
 * Mode 0 snaps the target to the top edge and asks the LinearLayoutManagerWithSmoothScroller for
 * the scroll direction. Mode 1 serves a PagerSnapHelper: it scrolls at 100 ms per inch and caps
 * each step's time at 100 ms. Once the target view is found, mode 1 moves exactly the snap
 * distance with the decelerate interpolator.
 */
package app.lesson;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.zalmezo.mindsetforieltsfoundationdemo.LinearLayoutManagerWithSmoothScroller;

/**
 * mode 0 treats owner as a LinearLayoutManagerWithSmoothScroller and mode 1 as a PagerSnapHelper.
 * Other modes keep the base behaviour for that method.
 */
public final class SmoothScrollerWrapper extends LinearSmoothScroller {

    public final int mode;
    /**
     * Cast according to mode. An object of the wrong class throws ClassCastException when that
     * mode's method runs.
     */
    public final Object owner;

    public SmoothScrollerWrapper(
            Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int getVerticalSnapPreference() {
        switch (mode) {
            case 0:
                // Aligns the target's top with the top of the list.
                return SNAP_TO_START;
            default:
                return super.getVerticalSnapPreference();
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        switch (mode) {
            case 0:
                return ((LinearLayoutManagerWithSmoothScroller) this.owner).computeScrollVectorForPosition(targetPosition);
            default:
                return super.computeScrollVectorForPosition(targetPosition);
        }
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (mode) {
            case 1:
                // Milliseconds per pixel for 100 ms per inch; at 400 dpi this is 0.25.
                return 100.0f / (float) displayMetrics.densityDpi;
            default:
                return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override
    public int calculateTimeForScrolling(int dt) {
        switch (mode) {
            case 1:
                // Long scrolls are capped. At 0.25 ms per pixel, 1000 px would take 250 ms, so 100
                // is used instead.
                return Math.min(100, super.calculateTimeForScrolling(dt));
            default:
                return super.calculateTimeForScrolling(dt);
        }
    }

    @Override
    public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        switch (mode) {
            case 1: {
                PagerSnapHelper self = (PagerSnapHelper) this.owner;

                // Distance from the view's current place to its snap position, x first and then y.
                int[] sides = self.calculateDistanceToFinalSnap(getLayoutManager(), targetView);
                int dx = sides[0], dy = sides[1];

                // Based on the larger axis distance divided by 0.3356. A capped 100 ms becomes
                // ceil(297.97…) = 298 ms.
                int time = (int) Math.ceil((double) calculateTimeForScrolling(
                        Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                // A zero distance gives zero time, so no update is issued.
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
                break;
            }
            default:
                super.onTargetFound(targetView, state, action);
                break;
        }
    }

}
