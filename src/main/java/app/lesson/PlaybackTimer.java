/*
 * A countdown that, when it ends, moves the audio controller on to the next clip of its range or,
 * after the last clip, stops recording and replays it. onTick does nothing, so only the finish
 * time matters.
 */
package app.lesson;

import android.os.CountDownTimer;
import android.view.View;

import org.zalmezo.mindsetforieltsfoundationdemo.AlbumActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;

public final class PlaybackTimer extends CountDownTimer {
    public final AudioPlayerController owner;

    public PlaybackTimer(AudioPlayerController owner, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        // Example: with index 0 and endIndex 3, the first two finishes play clips 1 and 2, and the
        // finish after clip 2 takes the else branch. Each step flips speakMode.
        if (owner.index + 1 < owner.endIndex) {
            owner.speakMode = !owner.speakMode;

            owner.index = owner.index + 1;

            owner.playClip(owner.index);
        } else {
            // Recording stops before playClip(-1) reads recordedPath, so the recorder has finished
            // with the file before it is played back.
            owner.stopRecording();
            // play back the recording of the whole range
            owner.playClip(-1);

            if (owner.mode == 3) {
                ConvActivity conv = owner.convActivity;
                conv.playButton.setVisibility(View.GONE);
                conv.hintButton.setVisibility(View.VISIBLE);
            } else if (owner.mode == 1) {
                AlbumActivity album = owner.albumActivity;
                album.soundButton.setVisibility(View.GONE);
                album.recordButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final void onTick(long leftTimeMs) {
    }
}
