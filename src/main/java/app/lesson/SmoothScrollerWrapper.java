package app.lesson;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import app.recycler.PageSnapHelper;
import app.recycler.ScrollAction;
import app.recycler.SmoothScroller;

import org.zalmezo.mindsetforieltsfoundationdemo.LinearLayoutManagerWithSmoothScroller;

/**
 * mode 0 treats owner as a LinearLayoutManagerWithSmoothScroller and mode 1 as a PageSnapHelper.
 * Other modes keep the base behaviour for that method.
 */
public final class SmoothScrollerWrapper extends SmoothScroller {

    public final int mode;
    public final Object owner;

    public SmoothScrollerWrapper(
            Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int verticalSnapPreference() {
        switch (mode) {
            case 0:
                return -1;
            default:
                return super.verticalSnapPreference();
        }
    }

    @Override
    public PointF computeScrollVector(int heroPockets) {
        switch (mode) {
            case 0:
                return ((LinearLayoutManagerWithSmoothScroller) this.owner).scrollVectorForPosition(heroPockets);
            default:
                return super.computeScrollVector(heroPockets);
        }
    }

    @Override
    public float speedPerPixel(DisplayMetrics displayMetrics) {
        switch (mode) {
            case 1:
                // 100 divided by densityDpi: at 400 dpi each pixel costs 0.25.
                return 100.0f / (float) displayMetrics.densityDpi;
            default:
                return super.speedPerPixel(displayMetrics);
        }
    }

    @Override
    public int timeForScrolling(int dt) {
        switch (mode) {
            case 1:
                // Mode 1 caps the scroll time at 100.
                return Math.min(100, super.timeForScrolling(dt));
            default:
                return super.timeForScrolling(dt);
        }
    }

    @Override
    public void onTargetFound(View targetView, ScrollAction action) {
        switch (mode) {
            case 1: {
                PageSnapHelper self = (PageSnapHelper) this.owner;

                // sides holds dx and dy to the snap position of targetView.
                int[] sides = self.distanceToSnap(self.recyclerView.getLayoutManager(), targetView);
                int dx = sides[0], dy = sides[1];

                // Uses the time for the longer axis divided by 0.3356, rounded up. A time of 100
                // gives 298.
                int time = (int) Math.ceil((double) timeForScrolling(
                        Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                // A zero duration leaves the action unchanged.
                if (time > 0) {
                    action.dx = dx;
                    action.dy = dy;
                    action.duration = time;
                    action.interpolator = decelerateInterpolator;
                    action.changed = true;
                }
                break;
            }
            default:
                super.onTargetFound(targetView, action);
                break;
        }
    }

}
