/*
 * Gesture callbacks for the book page list. A long press on a row shows that item in
 * BookViewActivity and smooth-scrolls the activity's page list so the row before it comes into
 * view. onSingleTapUp returns true, which makes GestureDetector.onTouchEvent report taps, and
 * RecyclerTouchListener acts on that result.
 */
package app.lesson;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ClassroomListener;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

public final class RecyclerLongPressListener extends GestureDetector.SimpleOnGestureListener {
    public final RecyclerView recyclerView;
    public final ClassroomListener activityHolder;

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // When no row lies under the finger, the press is ignored.
        if (child != null) {
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
            // The position stays -1 without a holder; getAbsoluteAdapterPosition also returns -1
            // for a row being removed or not yet bound, and both cases skip the show.
            int recyclerViewItemPosition = -1;
            if (childViewHolder != null) {
                recyclerViewItemPosition = childViewHolder.getAbsoluteAdapterPosition();
            }

            BookViewActivity activity = (BookViewActivity) activityHolder.target;
            if (recyclerViewItemPosition >= 0) {
                activity.showItem(recyclerViewItemPosition);
                // Row 0 has no previous row, so it is only shown. For example, long-pressing row 5
                // scrolls to row 4.
                if (recyclerViewItemPosition >= 1) {
                    try {
                        // smooth scroll so the item before the selected one is shown
                        RecyclerView list = activity.pageList;
                        int target = recyclerViewItemPosition - 1;
                        // While layout is suppressed the scroll is skipped, but the item has
                        // already been shown.
                        if (!list.isLayoutSuppressed()) {
                            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                            // A missing layout manager is logged and the method returns without
                            // scrolling.
                            if (layoutManager == null) {
                                Log.e("RecyclerView",
                                        "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                                return;
                            }
                            layoutManager.smoothScrollToPosition(list, null, target);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }

    }

    public RecyclerLongPressListener(RecyclerView recyclerView, ClassroomListener activityHolder) {
        super();
        this.recyclerView = recyclerView;
        this.activityHolder = activityHolder;
    }
}
