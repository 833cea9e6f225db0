/*
 * Starts a MediaPlayer once it is prepared. Mode 0 also sets up a BookViewActivity's controls: it
 * enables the seek bar, shows the pause icon, sets playState to 1 (playing), starts progress
 * updates and shows the control bar. Other modes treat target as an AudioPlayerController.
 */
package app.lesson;

import android.media.MediaPlayer;
import android.view.View;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

	public final Object target;
	public final int mode;

	public MediaPreparedListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {
		switch (mode) {
			default:
				AudioPlayerController self = (AudioPlayerController) this.target;
				// The delay is a fifth of the clip length, but never below 1500 ms: a 10000 ms
				// clip gives 2000 and a 5000 ms clip gives 1500. It is set before start, so
				// MediaCompletionListener can read it when recording.
				self.delayMs = Math.max(1500, self.player.getDuration() / 5);
				self.player.start();
				break;
			case 0:
				BookViewActivity activity = (BookViewActivity) this.target;
				activity.mediaPlayer.start();
				activity.seekBar.setEnabled(true);
				activity.playButton.setImageResource(R.drawable.ic_pause_white_24dp);
				activity.playState = 1;
				activity.startProgressUpdates();
				activity.controlBar.setVisibility(View.VISIBLE);
				break;
		}
	}

}
