/*
 * applyOffsets moves the view by the gap between where it sits and where layout plus offset puts
 * it, so repeated calls never stack offsets.
 */
package viewoffset;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Keeps a view offset from the top and left the parent laid it out at.
 */
public final class ViewOffsetHelper {
    public View view;
    public int layoutTop;
    public int layoutLeft;
    public int offset;

    public void applyOffsets() {
        // For example, with layoutTop 10, offset 5 and a current top of 12, the view shifts down
        // by 3. Only the top gets the offset; the left returns to layoutLeft.
        ViewCompat.offsetTopAndBottom(view, layoutTop + offset - view.getTop());
        ViewCompat.offsetLeftAndRight(view, layoutLeft - view.getLeft());
    }
}
