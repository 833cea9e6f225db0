/*
 * Reacts to a MediaPlayer finishing. Mode 0 stops BookViewActivity playback; any other mode drives
 * an AudioPlayerController.
 */
package app.lesson;

import android.media.MediaPlayer;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	public final Object target;
	public final int mode;


	public MediaCompletionListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		switch (mode) {
			default:
				AudioPlayerController player = (AudioPlayerController) target;
				// While recording, a PlaybackTimer is started with delayMs. Otherwise the next
				// clip plays up to endIndex - 1: with endIndex 5, indexes 0 to 3 move on and index
				// 4 stops.
				if (player.recording) {
					new PlaybackTimer(player, player.delayMs, player.delayMs).start();
				} else if (player.index < player.endIndex - 1) {
					player.index++;
					player.playClip(player.index);
				} else {
					player.stopPlayback();
				}
				break;
			case 0:
				((BookViewActivity) target).stopPlayback();
				break;
		}
	}

}
