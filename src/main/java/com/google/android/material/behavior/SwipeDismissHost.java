/*
 * Wraps one object and acts on it through two callbacks: as an accessibility command it dismisses
 * a swipeable child at once, and as an insets listener it stores new window insets in a
 * coordinator layout and asks for a fresh layout. writePrivateField lets this class and the drag
 * callback set library fields that have no setter.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One object serves three callbacks. Host is cast in each method, so it must be a
 * CoordinatorLayout for insets and a SwipeDismissBehavior for perform.
 */
public final class SwipeDismissHost implements AccessibilityViewCommand, OnApplyWindowInsetsListener {

    public Object host;

    public SwipeDismissHost(final Object host) {
        this.host = host;
    }

    public SwipeDismissHost() {}

    /** Writes a field that the library keeps private and gives no setter for. */
    static void writePrivateField(final Object target, final Class<?> type, final String name, final Object value) {
        try {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a missing field, is rethrown unchecked so the caller
            // fails at once instead of going on with the field unchanged.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat lastInsets = insets;
        CoordinatorLayout hostView = ((CoordinatorLayout) host);
        // Insets equal to the stored ones are skipped, so repeated dispatches of the same insets
        // do not trigger another layout.
        if (!Objects.equals(hostView.getLastWindowInsets(), insets)) {
            writePrivateField(hostView, CoordinatorLayout.class, "mLastInsets", insets);
            final boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
            // The layout draws a status bar background only while the top inset is positive.
            writePrivateField(hostView, CoordinatorLayout.class, "mDrawStatusBarBackground", hasTopInset);

            // Drawing stays on only when there is a top inset to paint or a background to draw.
            hostView.setWillNotDraw(!hasTopInset && hostView.getBackground() == null);
            if (!lastInsets.isConsumed()) {
                for (int i = 0, count = hostView.getChildCount(); i < count; i++) {
                    final View child = hostView.getChildAt(i);
                    if (child.getFitsSystemWindows()) {
                        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                        if (lp.getBehavior() != null && lastInsets.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            // A new layout is requested so that the children are laid out again with the new
            // insets.
            hostView.requestLayout();
        }
        return insets;
    }

    @Override
    public boolean perform(final View child, final CommandArguments arguments) {
        SwipeDismissBehavior behavior = ((SwipeDismissBehavior) host);
        if (behavior.canSwipeDismissView(child)) {
            final boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            final int offset;
            // Matches the drag callback: start-to-end in RTL and end-to-start in LTR move left, so
            // width 300 gives -300; every other direction moves right.
            if ((behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
                    || (behavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)) {
                offset = -child.getWidth();
            } else {
                offset = child.getWidth();
            }
            // The view is moved out and hidden directly, with no animation, before the listener is
            // told.
            child.offsetLeftAndRight(offset);
            child.setAlpha(0f);
            if (behavior.listener != null) behavior.listener.onDismiss(child);
            return true;
        }
        // Returning false tells the accessibility framework that the action was not performed.
        return false;
    }
}
