/*
 * Holds one page-number row of PageNumberAdapter. It finds the label TextView and gives it an
 * ActionClickListener with code 2 for clicks and an ItemLongClickListener for long presses.
 */
package app.lesson;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ActionClickListener;

import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Kept so the long-click listener can reach the adapter's shared selected field.
	 */
	public final PageNumberAdapter owner;
	public final TextView label;

	public ItemViewHolder(PageNumberAdapter owner, View view) {
		super(view);
		this.owner = owner;
		TextView label = view.findViewById(R.id.label);
		this.label = label;
		label.setOnClickListener(new ActionClickListener(2, this));
		label.setOnLongClickListener(new ItemLongClickListener(this));
	}
	
}
