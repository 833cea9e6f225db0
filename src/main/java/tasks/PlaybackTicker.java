/*
 * Each run reads the position and duration from BookViewActivity's MediaPlayer, updates the
 * activity's seek bar and time label, then calls startProgressUpdates to schedule the next run.
 */
package tasks;

import android.media.MediaPlayer;

import java.util.Locale;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

/**
 * Posted every 100 ms while the page audio plays: moves the seek bar to the played percentage,
 * shows played and total time, then schedules itself again.
 */
public final class PlaybackTicker implements Runnable {
    public final int mode;
    public final BookViewActivity activity;

    public PlaybackTicker(int mode, BookViewActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BookViewActivity self = activity;
        try {
            MediaPlayer mp = self.mediaPlayer;
            int total = mp.getDuration();
            int played = mp.getCurrentPosition();
            // A clip of 0 ms keeps the bar at 0 rather than dividing by zero.
            self.seekBar.setProgress(total > 0 ? (int) (100L * played / total) : 0);
            self.timeText.setText(formatTime(played) + " / " + formatTime(total));
        } catch (Exception ignored) {
        }
        // Outside the try, so a player whose calls throw still gets its next tick scheduled rather
        // than ending the loop.
        self.startProgressUpdates();
    }

    // 65000 ms reads "1:05".
    public static String formatTime(int ms) {
        // Integer division drops the part second, so 2550 ms reads 0:02. Minutes never roll into
        // hours, so 3725000 ms reads 62:05.
        int seconds = ms / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
