/*
 * Drives swipe-to-dismiss for a child view. It captures the child, keeps it horizontal within one
 * width of where the drag started and on the allowed side, fades it with distance, and on release
 * either settles it back or slides it off and reports dismissal. Direction, fade fractions, the
 * drag helper and the listener all come from the shared SwipeDismissBehavior. onViewCaptured must
 * run before the position callbacks, because the originalLeft it records is the base for clamping,
 * fading and release.
 */
package com.google.android.material.behavior;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {

    public final SwipeDismissBehavior behavior;
    /**
     * Pointer that holds the current capture, or INVALID_POINTER_ID when no view is held.
     */
    public int activePointerId;
    public int originalLeft;

    public SwipeDismissDragCallback(final SwipeDismissBehavior behavior) {
        super();
        this.behavior = behavior;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    @Override
    public final boolean tryCaptureView(final View child, final int pointerId) {
        // A second pointer cannot take a view another pointer already holds, and the behavior
        // decides whether the child may move at all.
        return (activePointerId == MotionEvent.INVALID_POINTER_ID || activePointerId == pointerId) && behavior.canSwipeDismissView(child);
    }

    @Override
    public final int getViewHorizontalDragRange(final View child) {
        // A nonzero range tells the drag helper that the view may move horizontally.
        return child.getWidth();
    }

    @Override
    public final int clampViewPositionHorizontal(final View child, final int left, final int dx) {
        final int min;
        final int max;
        // In RTL, start-to-end means moving left, so the allowed side flips; with width 200 and
        // originalLeft 0, START_TO_END allows 0..200 in LTR and -200..0 in RTL.
        final boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        switch (behavior.swipeDirection) {
            // Unknown direction values fall through to ANY and allow both sides.
            default:
            case SwipeDismissBehavior.SWIPE_DIRECTION_ANY:
                min = originalLeft - child.getWidth();
                max = originalLeft + child.getWidth();
                break;
            case SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END:
                if (isRtl) {
                    min = originalLeft - child.getWidth();
                    max = originalLeft;
                } else {
                    min = originalLeft;
                    max = originalLeft + child.getWidth();
                }
                break;
            case SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START:
                if (isRtl) {
                    min = originalLeft;
                    max = originalLeft + child.getWidth();
                } else {
                    min = originalLeft - child.getWidth();
                    max = originalLeft;
                }
                break;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(final View child, final int top, final int dy) {
        // Returning the current top keeps the view from moving vertically.
        return child.getTop();
    }

    @Override
    public final void onViewCaptured(final View capturedChild, final int activePointerId) {
        this.activePointerId = activePointerId;
        originalLeft = capturedChild.getLeft();
        // Currently capturing a View, so the parent shouldn't intercept touch events
        final ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // The flag is set around the call so the behavior can tell this disallow request came
            // from itself; it is private, so it is written by reflection.
            SwipeDismissHost.writePrivateField(behavior, SwipeDismissBehavior.class, "requestingDisallowInterceptTouchEvent", true);
            parent.requestDisallowInterceptTouchEvent(true);
            SwipeDismissHost.writePrivateField(behavior, SwipeDismissBehavior.class, "requestingDisallowInterceptTouchEvent", false);
        }
    }

    @Override
    public final void onViewDragStateChanged(final int state) {
        if (behavior.listener != null) {
            // The bar's listener restores its timeout when idle and pauses it while dragging and
            // settling.
            behavior.listener.onDragStateChanged(state);
        }
    }

    @Override
    public final void onViewPositionChanged(final View child, final int left, final int top, final int dx, final int dy) {
        // Fade thresholds are fractions of the width; width 200 with 0.1 and 0.6 gives 20 and 120
        // px, so at 70 px the alpha is 1 - 50/100 = 0.5.
        final float startAlphaSwipeDistance = child.getWidth() * behavior.alphaStartSwipeDistance;
        final float endAlphaSwipeDistance = child.getWidth() * behavior.alphaEndSwipeDistance;
        final float distance = Math.abs(left - originalLeft);
        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0);
        } else {
            // We're within the drag range, so calculate the alpha based on how close we are to
            // the initial position
            final float fraction = (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            child.setAlpha(1 - Math.min(Math.max(0f, fraction), 1f));
        }
    }

    @Override
    public final void onViewReleased(final View child, final float xvel, final float yvel) {
        // Releasing frees the capture, so any pointer can start the next drag.
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        final int childWidth = child.getWidth();
        boolean dismiss = false;
        int targetLeft = originalLeft;
        // A fling decides by its direction alone; a release with no velocity dismisses only if the
        // view moved at least half its width, for example 100 px when the width is 200.
        if (xvel != 0.f) {
            final boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            switch (behavior.swipeDirection) {
                case SwipeDismissBehavior.SWIPE_DIRECTION_ANY:
                    dismiss = true;
                    break;
                case SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END:
                    dismiss = isRtl ? xvel < 0.f : xvel > 0.f;
                    break;
                case SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START:
                    dismiss = isRtl ? xvel > 0.f : xvel < 0.f;
                    break;
            }
        } else {
            final int currentLeft = child.getLeft();
            final int distance = currentLeft - originalLeft;
            final int thresholdDistance = Math.round(child.getWidth() * 0.5F);
            dismiss = Math.abs(distance) >= thresholdDistance;
        }
        if (dismiss) {
            // A fling to the left, or a view resting left of its start, slides out one full width
            // to the left; anything else slides out to the right.
            final boolean leftSide = xvel < 0.f || child.getLeft() < originalLeft;
            targetLeft = leftSide ? originalLeft - childWidth : originalLeft + childWidth;
        }
        // If the view is still being settled...
        if (behavior.viewDragHelper.settleCapturedViewAt(targetLeft, child.getTop())) {
            final SwipeDismissSettleRunnable runnable = new SwipeDismissSettleRunnable(behavior, child, dismiss);
            child.postOnAnimation(runnable);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(child);
        }
    }
}
