/*
 * Builds rows for the MainActivity list from three parallel lists, where title, subtitle and image
 * name share one position. Each row shows the title with every "|" turned into ": ", the subtitle,
 * and a PNG read from the app assets under Data/res/ named by the image entry.
 */
package app.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class MainItemAdapter extends ArrayAdapter {

	public final MainActivity activity;
	public final List titles;
	public final List subtitles;
	public final List images;

	public MainItemAdapter(MainActivity activity, ArrayList titles, ArrayList subtitles, ArrayList images) {
		super(activity, R.layout.item_main, titles);
		this.activity = activity;
		this.titles = titles;
		this.subtitles = subtitles;
		this.images = images;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		Context context = this.activity;
		View itemView = null;
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// A new row is inflated every time; the recycled view passed in is ignored.
				itemView = inflater.inflate(R.layout.item_main, parent, false);
			}
			if (itemView != null) {
				TextView title = itemView.findViewById(R.id.title);
				// For example, "Unit 1|Greetings" is shown as "Unit 1: Greetings".
				title.setText(((String) titles.get(position)).replace("|", ": "));
				TextView subtitle = itemView.findViewById(R.id.subtitle);
				subtitle.setText((CharSequence) subtitles.get(position));
				String image = (String) images.get(position);
				ImageView imageView = itemView.findViewById(R.id.image);
				// An image entry "cover" opens Data/res/cover.png.
				InputStream inputstream = context.getAssets().open("Data/res/" + image + ".png");
				Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
				inputstream.close();
				imageView.setImageBitmap(bitmap);
			}
		} catch (Exception ignored) {
		}
		// A missing asset or a shorter list ends the filling early, yet the row is still returned
		// with whatever was set, or null if inflation did not happen.
		return itemView;
	}
}
