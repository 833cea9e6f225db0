/*
 * Handles the buttons of a ConvActivity screen, with mode fixed per instance. Modes 0 to 2 play,
 * record or advance the activity's AudioPlayerController for currentIndex. Mode 3 and mode 4 or
 * above move the integer stage down or up between 0 and promptLines.size() + 1. Each of these
 * steps first calls advance on the player, shows a hint toast at certain stages and then calls
 * updateStage. Stepping forward from the last stage calls confirmExit instead.
 */
package app.lesson;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;

public final class ConvClickListener implements View.OnClickListener {

    public final ConvActivity activity;
    /**
     * Any value above 3 behaves as a step forward.
     */
    public final int mode;

    public ConvClickListener(ConvActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ConvActivity self = this.activity;
                self.mediaPlayer.selectItem(self.currentIndex);
                break;
            }
            case 1: {
                ConvActivity self = this.activity;
                AudioPlayerController player = self.mediaPlayer;
                if (!player.recording) {
                    // Passes whether radioA is checked to startRecording, then marks the line at
                    // currentIndex as TRUE in lineCorrect. A negative currentIndex skips that
                    // write.
                    player.startRecording(self.currentIndex, self.radioA.isChecked());
                    if (self.currentIndex >= 0) {
                        self.lineCorrect.set(self.currentIndex, Boolean.TRUE);
                    }
                }
                break;
            }
            case 2:
                this.activity.mediaPlayer.advance();
                break;
            case 3: {
                ConvActivity self = this.activity;
                ArrayList<String> lines = self.promptLines;
                // advance runs even when the stage cannot move, for example at stage 0.
                self.mediaPlayer.advance();
                int newStage = self.stage - 1;
                if (newStage >= 0) {
                    self.stage = newStage;
                    // Stepping back onto stage promptLines.size() shows the first hint; with 6
                    // lines this happens when going from 7 to 6.
                    if (newStage == lines.size()) {
                        Toast toast = Toast.makeText(self.getBaseContext(), "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (self.stage == lines.size() + 1) {
                        Toast toast = Toast.makeText(self.getBaseContext(), "با انتخاب یکی از نقشها، در آزمون شبیه سازی مکالمه شرکت نمایید.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    self.updateStage();
                }
                break;
            }
            default: {
                ConvActivity self = this.activity;
                self.mediaPlayer.advance();
                int newStage = self.stage + 1;
                ArrayList<String> lines = self.promptLines;
                // Stages run from 0 to promptLines.size() + 1. With 6 lines, reaching stage 1
                // shows the first hint, reaching 7 shows the second, and stepping forward from 7
                // calls confirmExit.
                if (newStage <= lines.size() + 1) {
                    self.stage++;
                    if (self.stage == 1) {
                        Toast toast = Toast.makeText(self.getBaseContext(), "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (self.stage == lines.size() + 1) {
                        Toast toast = Toast.makeText(self.getBaseContext(), "با انتخاب یکی از نقشها، در آزمون شبیه سازی مکالمه شرکت نمایید.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    self.updateStage();
                    break;
                }
                self.confirmExit();
                break;
            }
        }
    }
}
