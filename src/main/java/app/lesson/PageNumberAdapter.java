/*
 * Shows count page-number labels numbered from 1. The row whose index equals selected is
 * highlighted in red and the rest are white. Rows are ItemViewHolder instances, whose long-click
 * listener writes selected and refreshes this adapter.
 */
package app.lesson;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class PageNumberAdapter extends RecyclerView.Adapter {

	/**
	 * Set by callers; changing it alone does not redraw the list.
	 */
	public int count;

	/**
	 * A zero-based index that starts at 0, so the first page begins highlighted.
	 */
	public int selected;

	@Override
	public final int getItemCount() {
		return this.count;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		ItemViewHolder holder = (ItemViewHolder) vh;
		try {
			TextView label = holder.label;
			// Position 0 shows "1".
			label.setText(String.valueOf(position + 1));
			if (position == this.selected) {
				label.setSelected(true);
				label.setTextColor(0xFFC62828);
			} else {
				label.setSelected(false);
				label.setTextColor(0xFFFFFFFF);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_label, parent, false));
	}
}
