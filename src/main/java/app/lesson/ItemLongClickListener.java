/*
 * Marks a page-number row as selected on a long press. It stores the holder's position in the
 * owning PageNumberAdapter and redraws the list so the labels are recoloured.
 */
package app.lesson;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final ItemViewHolder holder;

    public ItemLongClickListener(ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        PageNumberAdapter adapter = this.holder.owner;
        adapter.selected = this.holder.getPosition();
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
