package app.lesson;

import android.os.CountDownTimer;
import android.view.View;

import org.zalmezo.mindsetforieltsfoundationdemo.AlbumActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;

/**
 * Fires once after the delay between clips; onTick does nothing.
 */
public final class PlaybackTimer extends CountDownTimer {
    public final AudioPlayerController owner;

    public PlaybackTimer(AudioPlayerController owner, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        AudioPlayerController a = owner;
        // While the range has clips left, each firing flips speakMode and plays the next one. For
        // example, with index 0 and endIndex 3 it plays 1, then 2, then ends.
        if (a.index + 1 < a.endIndex) {
            a.speakMode = !a.speakMode;

            AudioPlayerController a1 = owner;
            a1.index = a1.index + 1;

            a1.playClip(a1.index);
        } else {
            // Recording stops before playClip(-1), so the file being played back is the finished
            // one.
            owner.stopRecording();
            AudioPlayerController a2 = owner;
            // play back the recording of the whole range
            a2.playClip(-1);

            if (a2.mode == 3) {
                ConvActivity conv = a2.convActivity;
                conv.playButton.setVisibility(View.GONE);
                conv.hintButton.setVisibility(View.VISIBLE);
            } else if (a2.mode == 1) {
                AlbumActivity album = a2.albumActivity;
                album.soundButton.setVisibility(View.GONE);
                album.recordButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final void onTick(long leftTimeMs) {
    }
}
