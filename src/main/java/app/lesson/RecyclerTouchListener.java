package app.lesson;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import e0.H_2;
import e0.K_2;
import e0.Y_2;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

/**
 * Watches touches on the book list. It selects the row under the touch when the gesture detector
 * reports a handled event, such as a single tap-up.
 */
public final class RecyclerTouchListener implements K_2 {
    public final GestureDetector gestureDetector;
    public final A0.d_2 activityHolder;

    /**
     * Always returns false, so the list still receives every touch and keeps scrolling normally.
     */
    @Override
    public final boolean a(RecyclerView recyclerView, MotionEvent event) {
        View view = recyclerView.A(event.getX(), event.getY());
        // Because of the && order, the detector only sees events that land on a child view. Events
        // between or outside rows are never fed to it.
        if (view != null && gestureDetector.onTouchEvent(event)) {
            Y_2 childViewHolder = RecyclerView.J(view);
            int recyclerViewItemPosition = -1;
            if (childViewHolder != null) {
                recyclerViewItemPosition = childViewHolder.b();
            }

            BookViewActivity activity = (BookViewActivity) activityHolder.b;
            if (recyclerViewItemPosition >= 0) {
                activity.selectItem(recyclerViewItemPosition);
                if (recyclerViewItemPosition >= 1) {
                    try {
                        // smooth scroll so the item before the selected one is shown
                        RecyclerView list = activity.recyclerView;
                        int target = recyclerViewItemPosition - 1;
                        if (!list.u) {
                            H_2 layoutManager = list.l;
                            if (layoutManager == null) {
                                Log.e("RecyclerView",
                                        "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                            } else {
                                layoutManager.x0(list, target);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void b(MotionEvent e) {
    }

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, A0.d_2 activityHolder) {
        super();
        this.activityHolder = activityHolder;
        // The long-press listener is built with the same list and holder, so a long press and a
        // tap run the same select-and-scroll steps.
        this.gestureDetector = new GestureDetector(context, new RecyclerLongPressListener(recyclerView, activityHolder));
    }
}
