/*
 * Tests SwipeDismissBehavior's drag callback and SwipeDismissHost, with a fresh fixture per test:
 * a 200 by 100 child laid out at left 100 in a 300 by 300 FrameLayout. Its listener logs each drag
 * state as state plus its number and each dismissal as dismiss plus the child's left. Tests call
 * the callback directly, feed touches to a ViewDragHelper, or dispatch them through a
 * CoordinatorLayout, then compare the log.
 */
package com.google.android.material.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTest {
    /**
     * START and END are the start-to-end and end-to-start directions, resolved against the child's
     * layout direction.
     */
    static final int START = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END, END = SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START;
    static final int ANY = SwipeDismissBehavior.SWIPE_DIRECTION_ANY, LTR = View.LAYOUT_DIRECTION_LTR, RTL = View.LAYOUT_DIRECTION_RTL;
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();
    final SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
    final SwipeDismissDragCallback callback = new SwipeDismissDragCallback(behavior);
    final View child = new View(activity);
    /**
     * Event clock: each touch advances it, so the helper sees increasing times when it measures
     * velocity.
     */
    long time;

    {
        // The app's manifest has no supportsRtl, so RTL resolves only with this flag.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 100);
        lp.leftMargin = 100;
        parent.addView(child, lp);
        activity.setContentView(parent, new ViewGroup.LayoutParams(300, 300));
        // Runs the pending layout so the child's left is 100 before any test reads it.
        ShadowLooper.idleMainLooper();
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            public void onDismiss(View view) { events.add("dismiss" + view.getLeft()); }
            public void onDragStateChanged(int state) { events.add("state" + state); }
        });
        // Replaces the behavior's helper with one built on this callback, so touches reach the
        // same callback the tests inspect.
        behavior.viewDragHelper = ViewDragHelper.create(parent, callback);
    }

    int clamp(int direction, int layoutDirection, int left) {
        behavior.setSwipeDirection(direction);
        child.setLayoutDirection(layoutDirection);
        // The child is 200 wide from 100, so the result stays within 100 minus or plus 200,
        // narrowed by direction. Start-to-end allows 100 to 300 in LTR and -100 to 100 in RTL; any
        // allows -100 to 300.
        return callback.clampViewPositionHorizontal(child, left, 0);
    }

    @Test
    public void dragIsClampedPerDirectionAndFadesByDistance() {
        // Captures at left 100, the origin that the clamp and the fade measure from.
        callback.onViewCaptured(child, 0);
        assertEquals(300, clamp(START, LTR, 900));
        assertEquals(100, clamp(START, LTR, -900));
        assertEquals(-100, clamp(START, RTL, -900));
        assertEquals(100, clamp(START, RTL, 900));
        assertEquals(100, clamp(END, LTR, 900));
        assertEquals(300, clamp(END, RTL, 900));
        assertEquals(-100, clamp(ANY, LTR, -900));
        behavior.setStartAlphaSwipeDistance(0.1f);
        behavior.setEndAlphaSwipeDistance(0.6f);
        // The fade runs from 0.1 to 0.6 of the 200 width, that is 20 to 120 px from the origin.
        // 170 is 70 px away, so (70 - 20) / 100 = 0.5. 110 is under 20 px away, so the child stays
        // opaque. -50 is 150 px away, past the end, so the child is fully clear.
        callback.onViewPositionChanged(child, 170, 0, 0, 0);
        assertEquals(0.5f, child.getAlpha(), 0.001f);
        callback.onViewPositionChanged(child, 110, 0, 0, 0);
        assertEquals(1f, child.getAlpha(), 0f);
        callback.onViewPositionChanged(child, -50, 0, 0, 0);
        assertEquals(0f, child.getAlpha(), 0f);
    }

    void touch(int action, float x, long dt) {
        // Feeds the helper directly, skipping the parent's dispatch; y 50 keeps the touch inside
        // the child's 100 px height.
        behavior.viewDragHelper.processTouchEvent(MotionEvent.obtain(0, time += dt, action, x, 50, 0));
    }

    /** Drags by dx (a slow drag stops before letting go) and settles. */
    void swipe(int dx, boolean slow) {
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 150, 1000);
        // A slow drag waits 500 ms per step and repeats its last position, so it releases with
        // almost no velocity and only distance decides; a fast drag moves in 10 ms steps.
        touch(MotionEvent.ACTION_MOVE, 150 + dx, slow ? 500 : 10);
        if (slow) touch(MotionEvent.ACTION_MOVE, 150 + dx, 500);
        touch(MotionEvent.ACTION_UP, 150 + dx, slow ? 500 : 10);
        // Two seconds of looper time let the settle finish and log the idle state and any
        // dismissal.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void releaseDismissesByFlingOrHalfTheWidth() {
        swipe(90, true);
        // 90 px is short of half the 200 width, so the child settles back to 100: dragging 1,
        // settling 2, idle 0, and no dismissal.
        assertEquals(Arrays.asList("state1", "state2", "state0"), events);
        assertEquals(100, child.getLeft());
        swipe(100, true);
        // 100 px reaches half the width, so the child settles to 100 + 200 and is dismissed at
        // 300.
        assertEquals(Arrays.asList("state1", "state2", "state0", "dismiss300"), events);
        child.offsetLeftAndRight(-200);
        behavior.setSwipeDirection(START);
        swipe(-30, false);
        // A quick leftward fling while only start-to-end is allowed is clamped at the origin. The
        // child never moves, nothing settles, and only dragging and idle are logged.
        assertEquals(Arrays.asList("state1", "state0"), events);
        behavior.setSwipeDirection(END);
        swipe(-30, false);
        // The same fling with end-to-start allowed dismisses by velocity after only 30 px,
        // settling at 100 - 200.
        assertEquals(Arrays.asList("state1", "state2", "state0", "dismiss-100"), events);
    }

    @Test
    public void fingerDragInACoordinatorLayoutDismissesPastHalfTheWidth() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        View card = new View(activity);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(200, 100);
        lp.setBehavior(behavior);
        coordinator.addView(card, lp);
        activity.setContentView(coordinator, new ViewGroup.LayoutParams(300, 300));
        ShadowLooper.idleMainLooper();
        behavior.viewDragHelper = ViewDragHelper.create(coordinator, callback);
        events.clear();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x steps through 50, 90, 130 and 170, and the release repeats 170, with 500 ms
            // between events: a slow 120 px drag from the card's left of 0.
            coordinator.dispatchTouchEvent(MotionEvent.obtain(0, time += 500, actions[i], 50 + Math.min(i, 3) * 40, 50, 0));
        }
        // Before the settle the left is 120, already past half of 200, so the card goes on to 0 +
        // 200 and is dismissed.
        assertEquals(120, card.getLeft());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("state1", "state2", "state0", "dismiss200"), events);
    }

    @Test
    public void hostDismissesForAccessibilityAndTakesInsets() {
        SwipeDismissHost host = new SwipeDismissHost(behavior);
        behavior.setSwipeDirection(END);
        // The accessibility dismiss moves the child its full width at once and sets its alpha to
        // 0. End-to-start in LTR goes left, from 100 to -100.
        assertTrue(host.perform(child, null));
        assertEquals(0f, child.getAlpha(), 0f);
        child.setLayoutDirection(RTL);
        behavior.setSwipeDirection(START);
        // Positions build on each other: in RTL, start-to-end goes left from -100 to -300, and any
        // goes right, back to -100.
        host.perform(child, null);
        behavior.setSwipeDirection(ANY);
        host.perform(child, null);
        assertEquals(Arrays.asList("dismiss-100", "dismiss-300", "dismiss-100"), events);
        SwipeDismissBehavior<View> locked = new SwipeDismissBehavior<View>() {
            public boolean canSwipeDismissView(View view) { return false; }
        };
        // When the behavior refuses the view, perform reports false.
        assertFalse(new SwipeDismissHost(locked).perform(child, null));

        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        coordinator.layout(0, 0, 100, 100);
        SwipeDismissHost insetsHost = new SwipeDismissHost(coordinator);
        WindowInsetsCompat statusBar = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();
        // The insets come back unchanged; a 24 px top inset turns drawing on and requests layout.
        assertSame(statusBar, insetsHost.onApplyWindowInsets(coordinator, statusBar));
        assertFalse(coordinator.willNotDraw());
        assertTrue(coordinator.isLayoutRequested());
        coordinator.layout(0, 0, 100, 100);
        insetsHost.onApplyWindowInsets(coordinator, statusBar);
        // Applying equal insets again after layout requests no new layout.
        assertFalse(coordinator.isLayoutRequested());
        ColorDrawable statusBarBackground = new ColorDrawable(Color.RED);
        coordinator.setStatusBarBackground(statusBarBackground);
        coordinator.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // With a background set, drawing fills the top 24 px across the 100 px width.
        assertEquals(new Rect(0, 0, 100, 24), statusBarBackground.getBounds());
        insetsHost.onApplyWindowInsets(coordinator, new WindowInsetsCompat.Builder().build());
        // Empty insets turn drawing off again.
        assertTrue(coordinator.willNotDraw());
    }
}
