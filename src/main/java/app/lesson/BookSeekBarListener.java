/*
 * Lets the user seek BookViewActivity's mediaPlayer with a seek bar read as a percentage. It
 * pauses the activity's progressUpdater while the thumb is dragged and restarts it after the seek.
 */
package app.lesson;

import android.widget.SeekBar;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

public final class BookSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final BookViewActivity activity;

	public BookSeekBarListener(BookViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the periodic updates so they do not move the thumb while it is being dragged.
		this.activity.handler.removeCallbacks(this.activity.progressUpdater);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		BookViewActivity self = this.activity;
		self.handler.removeCallbacks(self.progressUpdater);
		int totalDuration = self.mediaPlayer.getDuration();
		// Works in whole seconds, then converts back to milliseconds. A duration of 125400 ms and
		// progress 50 give 125 × 0.5 = 62.5, cast to 62, so the seek goes to 62000 ms.
		int currentPosition = (int) (totalDuration / 1000 * (seekBar.getProgress() / 100.0D)) * 1000;
		self.mediaPlayer.seekTo(currentPosition);
		self.startProgressUpdates();
	}
	
}
