/*
 * Lays a coordinator-layout child out normally, then reapplies a stored vertical offset through a
 * ViewOffsetHelper that is created on the first layout. An offset placed in pendingOffset before
 * any layout is applied on the next layout and then cleared.
 */
package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import viewoffset.ViewOffsetHelper;

public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior<View> {

    public ViewOffsetHelper offsetHelper;
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {}

    public ViewOffsetBehavior(int i) {}

    @Override
    public boolean onLayoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        if (offsetHelper == null) {
            offsetHelper = new ViewOffsetHelper();
            offsetHelper.view = child;
        }
        // The fresh layout position is recorded before applyOffsets, so the offset is measured
        // from that base and not from an already shifted position.
        offsetHelper.layoutTop = offsetHelper.view.getTop();
        offsetHelper.layoutLeft = offsetHelper.view.getLeft();
        offsetHelper.applyOffsets();
        // Zero means nothing is pending, so a pending offset of 0 cannot be requested this way.
        if (pendingOffset != 0) {
            if (offsetHelper.offset != pendingOffset) {
                offsetHelper.offset = pendingOffset;
                offsetHelper.applyOffsets();
            }
            pendingOffset = 0;
        }
        return true;
    }

    public final int getTopAndBottomOffset() {
        // Before the first layout there is no helper, and the offset reads as 0.
        return offsetHelper != null ? offsetHelper.offset : 0;
    }

    /**
     * Subclasses can override this to place the child; by default the parent's standard layout is
     * used.
     */
    public void layoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
