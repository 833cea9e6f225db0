/*
 * Handles two clicks chosen by mode. target is cast to Snackbar for mode 1 and to ItemViewHolder
 * for every other value, so a mismatched pairing throws ClassCastException when clicked.
 */
package listeners;

import android.view.View;

import app.lesson.ItemViewHolder;
import app.lesson.PageNumberAdapter;

import com.google.android.material.snackbar.Snackbar;

/**
 * mode 1 dismisses its Snackbar (the CLOSE action); mode 2 marks its ItemViewHolder's page selected
 * and redraws the page list, as a long press does.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1:
                ((Snackbar) target).dismiss();
                break;
            default: {
                ItemViewHolder holder = (ItemViewHolder) target;
                PageNumberAdapter adapter = holder.owner;
                // The holder's own position becomes the selection, and notifyDataSetChanged
                // rebinds every row so the previously selected row is redrawn too.
                adapter.selected = holder.getAbsoluteAdapterPosition();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
