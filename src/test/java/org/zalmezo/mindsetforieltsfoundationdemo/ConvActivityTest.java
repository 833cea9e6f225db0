/*
 * Drives ConvActivity, the dialogue practice screen, under Robolectric with a fake media player in
 * which every clip lasts 3 s, so tests step playback, recording and role-play by idling the main
 * looper for clip lengths. open() supplies the extras a page button sends and grants or withholds
 * the recording permission. Served reads dialogue files put in TestAssets, which the @After hook
 * clears. Stage buttons, back presses and the preference keys written on destroy are checked
 * through toasts and stored values.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zalmezo.mindsetforieltsfoundationdemo.MainActivityTest.text;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ConvActivityTest {
    /**
     * LINES is the toast shown on entering the line-by-line stage, and EXIT is the first toast
     * when leaving.
     */
    static final String LINES = "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.", EXIT = "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.";

    public static class Served extends ConvActivity {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // The wrapper is made on the first call and cached for later reads.
            return assets != null ? assets : (assets = TestAssets.serving(super.getAssets()));
        }
    }

    @After
    public void clear() {
        TestAssets.files.clear();
    }

    /** Opens with the extras BookViewActivity sends for a page's button; every clip lasts 3 s. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, String param, boolean granted) {
        // Every data source reports a 3000 ms duration with no preparation delay, which is what
        // the idle times below count on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Without the grant, the activity asks for the permission and creates no media player
        // until the result comes in.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("param", param)
                .putExtra("SelectedLesson", 1).putExtra("SelectedPart", 2);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ConvActivity open() {
        return open(ConvActivity.class, "dialog1.txt", true).get();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void stepTo(ConvActivity a, int stage) {
        // Presses the ms button at most nine times and stops once the stage is reached; if it is
        // never reached, this returns without failing.
        for (int i = 0; i < 9 && a.stage < stage; i++) a.findViewById(R.id.ms).performClick();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    @Test
    public void asksForRecordingThenListsLinesWithSpeakersAndTranslations() {
        ConvActivity a = open(ConvActivity.class, "dialog1.txt", false).get();
        assertEquals(RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(a.mediaPlayer);
        // A grant result of 0 is PERMISSION_GRANTED, after which the list of lines is filled.
        a.onRequestPermissionsResult(100, new String[]{RECORD_AUDIO}, new int[]{0});
        // Row 1 is the dialogue's second line; each row carries the speaker with a colon, the line
        // and its translation.
        View row = a.lessonList.getAdapter().getView(1, null, a.lessonList);
        assertEquals("Ben:", text(row, R.id.name));
        assertEquals("Hi Anna. How are you?", text(row, R.id.message));
        assertEquals("سلام آنا. حالت چطوره؟", text(row, R.id.translate));
    }

    @Test
    public void playFollowsEachClipWithItsRowTapPlaysALineStopStops() {
        ConvActivity a = open();
        a.playButton.performClick();
        idle(100);
        assertEquals(0, a.lessonList.getCheckedItemPosition());
        idle(3000);
        // After the first 3 s clip ends, playback moves on to row 1 by itself.
        assertEquals(1, a.lessonList.getCheckedItemPosition());
        assertTrue(a.mediaPlayer.player.isPlaying());
        a.hintButton.performClick();
        assertEquals(View.VISIBLE, a.playButton.getVisibility());
        // Tapping row 3 plays only that line: once its 3 s are up, nothing is playing.
        a.lessonList.performItemClick(null, 3, 3);
        idle(100);
        assertEquals(3, a.lessonList.getCheckedItemPosition());
        idle(3000);
        assertFalse(a.mediaPlayer.player.isPlaying());
    }

    @Test
    public void stageButtonsStepThroughLinesAndRolesThenAskToLeave() {
        ConvActivity a = open();
        a.findViewById(R.id.mr).performClick();
        // mr at stage 0 leaves the stage at 0.
        assertEquals(0, a.stage);
        stepTo(a, 1);
        assertEquals(LINES, ShadowToast.getTextOfLatestToast());
        stepTo(a, 2);
        // "[2/4]" is the current line's number out of the four lines.
        assertEquals("[2/4]\n\nBen:  Hi Anna. How are you?", text(a.textScroll, R.id.message));
        assertEquals("سلام آنا. حالت چطوره؟", text(a.textScroll, R.id.answer));
        stepTo(a, 5);
        assertEquals("با انتخاب یکی از نقشها، در آزمون شبیه سازی مکالمه شرکت نمایید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.optionGroup.getVisibility());
        a.findViewById(R.id.mr).performClick();
        // Going back from stage 5 lands on stage 4 and shows the lines toast again.
        assertEquals(4, a.stage);
        assertEquals(LINES, ShadowToast.getTextOfLatestToast());
        stepTo(a, 5);
        a.findViewById(R.id.ms).performClick();
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ms).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordSpeaksOverTheLinePausesThenPlaysTheRecording() {
        ConvActivity a = open();
        stepTo(a, 2);
        a.nextButton.performClick();
        assertEquals("Speak Now...", ShadowToast.getTextOfLatestToast());
        assertEquals(0x7f070083, shadowOf(a.nextButton.getDrawable()).getCreatedFromResId());
        // Starting a recording sets the current line's lineCorrect entry, here index 1.
        assertEquals(Arrays.asList(false, true, false, false), a.lineCorrect);
        // After 3100 ms the 3 s line has ended and the microphone is recording, with nothing
        // playing.
        idle(3100);
        assertTrue(a.mediaPlayer.recording);
        assertFalse(a.mediaPlayer.player.isPlaying());
        idle(1500);
        // Another 1500 ms ends the recording, and the recorded file in the app's files directory
        // is played back.
        assertFalse(a.mediaPlayer.recording);
        assertEquals(0x7f070084, shadowOf(a.nextButton.getDrawable()).getCreatedFromResId());
        assertTrue(a.mediaPlayer.player.isPlaying());
        String path = new File(a.getFilesDir(), "dlg1_2_Rec.mp3").getAbsolutePath();
        assertEquals(DataSource.toDataSource(path), shadowOf(a.mediaPlayer.player).getDataSource());
    }

    @Test
    public void rolePlayRecordsTheDialogueSpeakingTheChosenRole() {
        ConvActivity a = open();
        stepTo(a, 5);
        // Role b is chosen before recording starts.
        a.findViewById(R.id.b).performClick();
        a.nextButton.performClick();
        assertEquals("dlg1_1_Full_Rec.mp3", new File(a.mediaPlayer.recordedPath).getName());
        // Each line takes 4600 ms: a 3 s clip and then its pause; with role b the even lines are
        // for listening and the odd lines are spoken.
        for (int line = 0; line < 4; line++, idle(4600)) {
            assertEquals(line, a.mediaPlayer.index);
            assertEquals(line % 2 == 0 ? "Listen Now..." : "Speak Now...", ShadowToast.getTextOfLatestToast());
        }
        // After all four lines the recording has stopped and the full recording plays.
        assertFalse(a.mediaPlayer.recording);
        assertTrue(a.mediaPlayer.player.isPlaying());
    }

    @Test
    public void backAsksTwiceThenLeavingStopsAndSavesAboveAQuarterRecorded() {
        ActivityController<ConvActivity> c = open(ConvActivity.class, "dialog1.txt", true);
        c.get().lineCorrect.set(0, true);
        c.destroy();
        // One correct line out of four is not above a quarter, so destroying saves nothing.
        assertFalse(prefs().contains("QData[1][2][0]"));
        c = open(ConvActivity.class, "dialog1.txt", true);
        stepTo(c.get(), 1);
        c.get().nextButton.performClick();
        stepTo(c.get(), 4);
        // Lines are recorded at stage 1 and stage 4, giving two marked lines, which is above a
        // quarter.
        c.get().nextButton.performClick();
        c.get().onBackPressed();
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertFalse(c.get().mediaPlayer.recording);
        // The five saved fields are matched as a fixed label, today's date, any number, then 2 and
        // 2.
        String[] saved = {"شبیه ساز مکالمه", app.emoji.DateFormatter.formatDate(Calendar.getInstance(), " "), "\\d+", "2", "2"};
        for (int i = 0; i < 5; i++) assertTrue(prefs().getString("QData[1][2][" + i + "]", "").matches(saved[i]));
    }

    @Test
    public void dialogueFileRulesAndRecordingNames() {
        // After the BOM, the first line names the clips, the second gives two speaker names, and
        // the rest alternate prompt and answer; the last prompt has no answer, so its answer
        // becomes "".
        TestAssets.put("Classroom/t.txt", "\uFEFFTalk_3\nSam;Sam\np1\na1\np2\na2\np3\n");
        ConvActivity a = open(Served.class, "t.txt", true).get();
        assertEquals(Arrays.asList("p1", "p2", "p3"), a.promptLines);
        assertEquals(Arrays.asList("a1", "a2", ""), a.answerLines);
        // Clip numbers continue from the base name's suffix: Talk_3 gives Talk_3, Talk_4 and
        // Talk_5.
        assertEquals(Arrays.asList("Talk_3.mp3", "Talk_4.mp3", "Talk_5.mp3"), a.mediaPlayer.items);
        // With both speakers named Sam, the role options read A and B.
        assertEquals("A B", a.radioA.getText() + " " + text(a.optionGroup, R.id.b));
        stepTo(a, 1);
        a.nextButton.performClick();
        // The recording name is the lower-cased base name with "_Rec.mp3" added.
        assertEquals("talk_3_Rec.mp3", new File(a.mediaPlayer.recordedPath).getName());
        TestAssets.put("Classroom/u.txt", "my_talk\nAnna;Ben\nx\n");
        // A base name without a numeric suffix starts its clips at 1.
        assertEquals(Arrays.asList("my_talk_1.mp3"), open(Served.class, "u.txt", true).get().mediaPlayer.items);
    }
}
