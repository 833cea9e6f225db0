/*
 * Lists conversation lines for a ConvActivity. Each row shows a speaker label, the line from items
 * and the entry of subItems at the same position, so subItems needs an entry for every position of
 * items. Speakers alternate by position, using labels stored with a trailing colon.
 */
package app.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class ConvMessageAdapter extends ArrayAdapter {

	public final ConvActivity activity;
	public final List items;
	public final List subItems;

	public final String leftLabel;
	public final String rightLabel;

	public ConvMessageAdapter(ConvActivity activity, ArrayList items, ArrayList subItems, String leftLabel, String rightLabel) {
		super(activity, R.layout.item_message_lr, items);
		this.activity = activity;
		this.items = items;
		this.subItems = subItems;
		// A label X is stored and shown as "X:".
		this.leftLabel = leftLabel + ":";
		this.rightLabel = rightLabel + ":";
	}

	@Override
	public final View getView(int position, View itemView, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// A fresh row is inflated for every position; the recycled itemView is never
				// reused.
				view = inflater.inflate(R.layout.item_message_lr, parent, false);
			}
			if (view != null) {
				TextView name = view.findViewById(R.id.name);
				String label;
				// Positions 0, 2 and 4 get the left label; 1, 3 and 5 get the right one.
				if (position % 2 == 0){
					label = leftLabel;
				}
				else{
					label= rightLabel;
				}
				name.setText(label);
				TextView message = view.findViewById(R.id.message);
				message.setText((CharSequence) items.get(position));
				TextView translate = view.findViewById(R.id.translate);
				translate.setText((CharSequence) subItems.get(position));
			}
		} catch (Exception ignored) {
		}
		// Any failure, such as subItems being shorter than items, is swallowed. The row comes back
		// partly filled, or null if inflation did not happen.
		return view;
	}
}
