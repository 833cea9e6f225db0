/*
 * Routes the buttons of a BookViewActivity to its media player, overlay and pages, with mode
 * choosing the action. The listener holds no state of its own; the play state, the player, the
 * handler and the views all live in the activity.
 */
package app.lesson;

import android.view.View;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;

/**
 * mode 0 goes back, 1 hides the overlay and 2 stops audio and hides its panel. 3 toggles play and
 * pause, 4 shows the page list again, and any other mode toggles the page.
 */
public final class BookViewClickListener implements View.OnClickListener {

    public final BookViewActivity activity;
    public final int mode;

    public BookViewClickListener(BookViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BookViewActivity self = this.activity;
        switch (mode) {
            case 0:
                self.onBackPressed();
                break;
            case 1:
                self.overlay.setVisibility(View.GONE);
                break;
            case 2:
                self.stopPlayback();
				self.controlBar.setVisibility(View.INVISIBLE);
				break;
            case 3:
                // These branches use playState 1 for playing and 2 for paused. Any other value
                // stops and resets the player and calls preparePlayer again.
                if (self.playState == 1) {
					self.mediaPlayer.pause();
					self.playState = 2;
					self.playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					 // Pausing also removes the progress runnable, so the seek bar stops moving.
					 self.handler.removeCallbacks(self.progressUpdater);
				} else {
					if (self.playState == 2) {
						self.mediaPlayer.start();
						self.seekBar.setEnabled(true);
						self.playButton.setImageResource(R.drawable.ic_pause_white_24dp);
						self.playState = 1;
						self.startProgressUpdates();
					} else {
						self.mediaPlayer.stop();
						self.mediaPlayer.reset();
						self.preparePlayer();
					}
				}
				break;
            case 4:
                self.expandPageList();
				break;
            default:
                try {
					// If the word-list page is already showing, a click clears the web view and
					// hides the overlay; the break inside try leaves the switch. This makes the
					// mode a toggle.
					if (self.mediaView.getUrl().contains(self.wordListFile + ".htm")) {
						self.mediaView.loadUrl("");
						self.overlay.setVisibility(View.GONE);
						break;
					}
				} catch (Exception e) {
					// getUrl() is null while no page is loaded
				}
				// Reached when another page is showing, or when getUrl() threw; it opens the
				// word-list page.
				self.showClassroomFile(self.wordListFile + ".htm");
				break;
		}
    }
}
