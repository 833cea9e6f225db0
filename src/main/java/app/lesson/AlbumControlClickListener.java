/*
 * Handles the buttons of an AlbumActivity screen, with one instance per button and a fixed mode
 * that picks the action. Modes 0 to 2 drive the activity's AudioPlayerController for the current
 * item. Modes 3 and 4 step currentIndex through pictureFiles and switch quizMode at either end.
 * Mode 5, mode 6 and any other value pick answer choice A, B or C. All state lives in the
 * activity: the listener reads and writes its fields, then calls showCurrentItem or markAnswer.
 */
package app.lesson;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.zalmezo.mindsetforieltsfoundationdemo.AlbumActivity;

public final class AlbumControlClickListener implements View.OnClickListener {

    public final AlbumActivity activity;
    /**
     * Any value above 6 acts as choice C.
     */
    public final int mode;

    public AlbumControlClickListener(AlbumActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AlbumActivity self = this.activity;
                self.audioPlayer.selectItem(self.currentIndex);
                break;
            }
            case 1: {
                AlbumActivity self = this.activity;
                AudioPlayerController player = self.audioPlayer;
                // A new recording is not started while one is already running.
                if (!player.recording) {
                    player.startRecording(self.currentIndex, false);
                }
                break;
            }
            case 2:
                this.activity.audioPlayer.advance();
                break;
            case 3: {
                AlbumActivity self = this.activity;
                int idx = self.currentIndex;
                // Going back steps down one picture. At index 0 in quiz mode it leaves the quiz
                // and jumps to the last picture; with 10 pictures the index becomes 9. At index 0
                // outside quiz mode nothing happens.
                if (idx > 0) {
                    self.currentIndex = idx - 1;
                    self.showCurrentItem();
                } else if (self.quizMode) {
                    self.quizMode = false;
                    self.currentIndex = self.pictureFiles.size() - 1;
                    self.showCurrentItem();
                }
                break;
            }
            case 4: {
                AlbumActivity self = this.activity;
                // Going forward steps up while another picture exists. Past the last one, it
                // leaves the screen through handleBackPress if already in quiz mode or if words
                // holds 3 or fewer entries. Otherwise it shows a centred toast, turns quiz mode on
                // and restarts at index 0.
                int ci = self.currentIndex + 1;
                if (ci < self.pictureFiles.size()) {
                    self.currentIndex = ci;
                    self.showCurrentItem();
                } else if (self.quizMode || self.words.size() <= 3) {
                    self.handleBackPress();
                } else {
                    Toast toast = Toast.makeText(self.getBaseContext(), "در آزمون فلش کارت شرکت نموده و عبارتهای آموخته شده را تمرین کنید.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    self.quizMode = true;
                    self.currentIndex = 0;
                    self.showCurrentItem();
                }
                break;
            }
            case 5: {
                AlbumActivity self = this.activity;
                // The three choices act as one radio group by hand. The other two are unchecked
                // and their backgrounds cleared before the chosen one is checked and passed to
                // markAnswer.
                self.choiceB.setChecked(false);
                self.choiceC.setChecked(false);
                self.choiceB.setBackgroundColor(Color.TRANSPARENT);
                self.choiceC.setBackgroundColor(Color.TRANSPARENT);
                self.choiceA.setChecked(true);
                AlbumActivity.markAnswer(self, self.choiceA);
                break;
            }
            case 6: {
                AlbumActivity self = this.activity;
                self.choiceA.setChecked(false);
                self.choiceC.setChecked(false);
                self.choiceA.setBackgroundColor(Color.TRANSPARENT);
                self.choiceC.setBackgroundColor(Color.TRANSPARENT);
                self.choiceB.setChecked(true);
                AlbumActivity.markAnswer(self, self.choiceB);
                break;
            }
            default: {
                AlbumActivity self = this.activity;
                self.choiceA.setChecked(false);
                self.choiceB.setChecked(false);
                self.choiceA.setBackgroundColor(Color.TRANSPARENT);
                self.choiceB.setBackgroundColor(Color.TRANSPARENT);
                self.choiceC.setChecked(true);
                AlbumActivity.markAnswer(self, self.choiceC);
                break;
            }
        }
    }
}
