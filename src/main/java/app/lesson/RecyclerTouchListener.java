/*
 * Item-touch hook on a RecyclerView that turns taps and long presses on a row into showing that
 * item in BookViewActivity. Touch events over a row go through a GestureDetector built with
 * RecyclerLongPressListener. A tap makes the detector return true and is handled here, while a
 * long press is handled inside that listener. The touch is never intercepted, so the list still
 * scrolls and its rows still receive events.
 */
package app.lesson;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ClassroomListener;


import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    public final GestureDetector gestureDetector;
    public final ClassroomListener activityHolder;

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // Events away from any row never reach the detector, because && stops at the null check.
        if (view != null && gestureDetector.onTouchEvent(event)) {
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
            int recyclerViewItemPosition = -1;
            if (childViewHolder != null) {
                recyclerViewItemPosition = childViewHolder.getAbsoluteAdapterPosition();
            }

            // activityHolder.target has to be a BookViewActivity; the cast throws otherwise, and
            // this line sits outside the try.
            BookViewActivity activity = (BookViewActivity) activityHolder.target;
            if (recyclerViewItemPosition >= 0) {
                activity.showItem(recyclerViewItemPosition);
                // For example, tapping row 3 shows item 3 and scrolls so row 2 is in view, while
                // row 0 is shown without scrolling.
                if (recyclerViewItemPosition >= 1) {
                    try {
                        // smooth scroll so the item before the selected one is shown
                        RecyclerView list = activity.pageList;
                        int target = recyclerViewItemPosition - 1;
                        if (!list.isLayoutSuppressed()) {
                            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                            // A missing layout manager is only logged, and the method goes on to
                            // return false.
                            if (layoutManager == null) {
                                Log.e("RecyclerView",
                                        "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                            } else {
                                layoutManager.smoothScrollToPosition(list, null, target);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // Returning false leaves the event with the list and its children, so this listener
        // observes touches but never claims them.
        return false;
    }

    /**
     * RecyclerView calls this only after onInterceptTouchEvent returns true, which never happens
     * here.
     */
    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * The recyclerView argument goes only to the long-press listener; onInterceptTouchEvent works
     * on the list it is called with.
     */
    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClassroomListener activityHolder) {
        super();
        this.activityHolder = activityHolder;
        this.gestureDetector = new GestureDetector(context, new RecyclerLongPressListener(recyclerView, activityHolder));
    }
}
