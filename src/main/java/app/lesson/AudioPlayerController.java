/*
 * Plays lesson audio clips from the app's assets and records the user's voice, for either a
 * conversation screen or an album screen. index and endIndex mark the current clip and the end of
 * the range. selectItem plays one clip or the start of the whole list, and startRecording also
 * starts a MediaRecorder that writes into the app's files directory. A single MediaPlayer is
 * created per controller and reused through stop and reset before every clip. After each step, the
 * buttons on whichever activity the mode selects are shown or hidden to match.
 */
package app.lesson;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zalmezo.mindsetforieltsfoundationdemo.AlbumActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;

public final class AudioPlayerController {
    public final ConvActivity convActivity;

    public final AlbumActivity albumActivity;

    public final androidx.appcompat.app.AppCompatActivity context;

    /**
     * Asset file names under the Classroom folder, cast to String when read; an empty name marks
     * an item with no audio.
     */
    public final List items;

    /**
     * Delay in milliseconds, set to 1500 by both constructors.
     */
    public int delayMs;

    // 3 drives a ConvActivity, 1 an AlbumActivity
    public final int mode;

    /**
     * index is the clip being played and endIndex is one past the last clip of the range;
     * PlaybackTimer steps index forward until index + 1 reaches endIndex.
     */
    public int index = 0;
    public int endIndex = 0;
    /**
     * recording is true while the recorder runs; with speakMode also true, playClip mutes the clip
     * so the user speaks over silence.
     */
    public boolean recording = false;
    public boolean speakMode = false;

    /**
     * Absolute path of the last recording, or empty when there is none; playClip(-1) plays it only
     * when it is not empty.
     */
    public String recordedPath = "";

    public MediaPlayer player = null;
    public MediaRecorder recorder = null;

    public AudioPlayerController(ConvActivity activity, ArrayList items) {
        super();
        this.convActivity = activity;
        this.albumActivity = null;
        this.context = activity;
        this.items = items;
        this.delayMs = 1500;
        this.mode = 3;

        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(new MediaPreparedListener(1, this));
        this.player.setOnCompletionListener(new MediaCompletionListener(1, this));
    }

    public AudioPlayerController(AlbumActivity activity, ArrayList items) {
        super();
        this.albumActivity = activity;
        this.convActivity = null;
        this.context = activity;
        this.items = items;
        this.delayMs = 1500;
        this.mode = 1;

        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(new MediaPreparedListener(1, this));
        this.player.setOnCompletionListener(new MediaCompletionListener(1, this));
    }

    /**
     * Positions at or past the list size are ignored. For example, with 5 items, position 2 plays
     * only clip 2 (index 2, endIndex 3), while -1 starts at clip 0 with endIndex 5.
     */
    public final void selectItem(int position) {
        if (position < items.size()) {
            // a negative position selects the whole list
            if (position < 0) {
                index = 0;
                endIndex = items.size();
            } else {
                index = position;
                endIndex = position + 1;
            }

            // An empty file name means there is no clip, so nothing plays and the buttons keep
            // their state.
            if (!((String) items.get(index)).equals("")) {
                // Clearing speakMode and recordedPath makes this a plain, unmuted listen with no
                // earlier recording left to replay.
                speakMode = false;
                recordedPath = "";
                playClip(index);

                if (mode == 3) {
                    convActivity.playButton.setVisibility(View.GONE);
                    convActivity.hintButton.setVisibility(View.VISIBLE);

                } else if (mode == 1) {
                    albumActivity.soundButton.setVisibility(View.GONE);
                    albumActivity.recordButton.setVisibility(View.VISIBLE);

                }

            }
        }
    }

    /**
     * A single position forces fromReview to true, so the first clip plays muted for the user to
     * speak. Only the whole-list case (a negative position) keeps the caller's value.
     */
    public final void startRecording(int position, boolean fromReview) {
        if (position < items.size()) {
            if (position < 0) {
                index = 0;
                endIndex = items.size();
            } else {
                index = position;
                endIndex = position + 1;
                fromReview = true;
            }

            if (((String) items.get(index)).equals("")) {
                Toast.makeText(context, "\u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062c\u0647\u062a \u0636\u0628\u0637 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // A recorder left from an earlier run is stopped and released first, with
                    // errors ignored, because it may never have started.
                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (Exception ignore) {
                        }

                        try {
                            recorder.release();
                        } catch (Exception ignore) {
                        }

                        recorder = null;
                    }

                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    String recFileName;
                    // The file name is the clip name in lower case with ".mp3" replaced. For
                    // example, "Lesson1.mp3" gives "lesson1_Full_Rec.mp3" for the whole list and
                    // "lesson1_Rec.mp3" for one clip. A name without ".mp3" is used unchanged. The
                    // whole-list test also holds for position 0 in a one-item list.
                    if (index == 0 && endIndex == items.size()) {
                        recFileName = (((String) items.get(index)).toLowerCase()).replace(".mp3", "_Full_Rec.mp3");
                    } else {
                        recFileName = (((String) items.get(index)).toLowerCase()).replace(".mp3", "_Rec.mp3");
                    }

                    recordedPath = (new File(context.getFilesDir(), recFileName)).getAbsolutePath();
                    recorder.setOutputFile(recordedPath);
                    recorder.prepare();
                    recorder.start();
                    recording = true;
                } catch (Exception e) {
                    Toast.makeText(context, "\u062e\u0637\u0627 \u062f\u0631 \u0636\u0628\u0637 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // speakMode is set only after the recorder has started, so playClip below chooses
                // mute or full volume for the first clip.
                speakMode = fromReview;
                playClip(index);

                if (mode == 3) {
                    convActivity.nextButton.setImageResource(R.drawable.ic_recording);
                    convActivity.playButton.setVisibility(View.GONE);
                    convActivity.hintButton.setVisibility(View.VISIBLE);

                } else if (mode == 1) {
                    albumActivity.repeatButton.setImageResource(R.drawable.ic_recording);
                    albumActivity.soundButton.setVisibility(View.GONE);
                    albumActivity.recordButton.setVisibility(View.VISIBLE);

                }

            }
        }
    }

    /**
     * Putting index past endIndex makes PlaybackTimer's index + 1 < endIndex test fail on its next
     * finish. That sends it to the branch that stops recording and replays.
     */
    public final void advance() {
        index = endIndex + 1;
        stopRecording();
        stopPlayback();
    }

    /**
     * Errors from stop or reset are ignored, because MediaPlayer throws IllegalStateException for
     * these calls in some states.
     */
    public final void stopPlayback() {
        try {
            player.stop();
            player.reset();
        } catch (Exception ignore) {
        }

        if (mode == 3) {
            convActivity.playButton.setVisibility(View.VISIBLE);
            convActivity.hintButton.setVisibility(View.GONE);
            // clearChoices removes the row highlight that playClip set on the conversation list.
            convActivity.lessonList.clearChoices();
        } else if (mode == 1) {
            albumActivity.soundButton.setVisibility(View.VISIBLE);
            albumActivity.recordButton.setVisibility(View.GONE);
        }

    }

    public final void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignore) {
            }

            try {
                recorder.release();
            } catch (Exception ignore) {
            }

            recorder = null;
        }

        // recording is cleared even when no recorder existed, so later clips play at full volume.
        recording = false;
        if (mode == 3) {
            convActivity.nextButton.setImageResource(R.drawable.ic_record);
            convActivity.hintButton.setVisibility(View.GONE);
            convActivity.playButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            albumActivity.repeatButton.setImageResource(R.drawable.ic_record);
            albumActivity.recordButton.setVisibility(View.GONE);
            albumActivity.soundButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clips are read from items at index, not position; every caller in this code passes index, so
     * the two agree.
     */
    public final void playClip(int position) {
        try {
            player.stop();
            player.reset();
            // a negative position plays the last recording
            if (position < 0) {
                // With no recording saved, the player is left reset and unprepared.
                if (!recordedPath.equals("")) {
                    player.setDataSource(recordedPath);
                    player.setVolume(1.0F, 1.0F);
                    player.prepare();
                }
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd("Classroom/" + items.get(index));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                if (recording) {
                    // While recording, PlaybackTimer flips speakMode after each clip, so muted
                    // clips (the user speaks) alternate with audible ones (the user listens).
                    if (speakMode) {
                        Toast.makeText(context, "Speak Now...", Toast.LENGTH_SHORT).show();
                        player.setVolume(0.0F, 0.0F);
                    } else {
                        Toast.makeText(context, "Listen Now...", Toast.LENGTH_SHORT).show();
                        player.setVolume(1.0F, 1.0F);
                    }
                } else {
                    player.setVolume(1.0F, 1.0F);
                }

                player.prepare();
            }

            if (mode == 3) {
                // Only the conversation list highlights and scrolls to the row; a negative
                // position stands for the recording and has no row.
                if (position > -1) {
                    convActivity.lessonList.setItemChecked(position, true);
                    convActivity.lessonList.setSelection(position);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "\u062e\u0637\u0627 \u062f\u0631 \u067e\u062e\u0634 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }
}
