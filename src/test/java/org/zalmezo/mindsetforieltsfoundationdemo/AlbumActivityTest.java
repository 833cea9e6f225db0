/*
 * Drives AlbumActivity through its learning cards, its quiz and leaving, using ConvActivityTest's
 * open, idle, prefs and EXIT helpers. Card files come from the app's assets, or, for Served, from
 * TestAssets' wrapper around them. The static helpers reduce the screen's buttons, choices and
 * counter to short strings the tests compare.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zalmezo.mindsetforieltsfoundationdemo.ConvActivityTest.*;

import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Served reads files added with TestAssets.put; the wrapper is cached, so every getAssets call
     * returns the same manager.
     */
    public static class Served extends AlbumActivity {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : (assets = TestAssets.serving(super.getAssets()));
        }
    }

    @After
    public void clear() {
        // TestAssets.files is static, so files that one test puts would otherwise still be served
        // in the next.
        TestAssets.files.clear();
    }

    static AlbumActivity cards() {
        return open(AlbumActivity.class, "cards1.m3x", true).get();
    }

    /** Which of the sound, record and stop buttons show. */
    static String buttons(AlbumActivity a) {
        String s = "";
        // The order is soundButton, repeatButton, recordButton. The tests show that repeatButton
        // starts a recording and recordButton stops it.
        for (View v : new View[]{a.soundButton, a.repeatButton, a.recordButton}) s += v.getVisibility() == View.VISIBLE ? "V" : "-";
        return s;
    }

    /** The choice showing word; for null, a wrong one. */
    static RadioButton choice(AlbumActivity a, String word) {
        for (RadioButton b : new RadioButton[]{a.choiceA, a.choiceB, a.choiceC}) if (b.getText().toString().equals(word)) return b;
        // With three distinct choices and one right word, choiceA is wrong unless it shows the
        // current word, and in that case choiceB is wrong.
        return a.choiceA.getText().toString().equals(a.words.get(a.currentIndex)) ? a.choiceB : a.choiceA;
    }

    static String card(AlbumActivity a) {
        return a.counterText.getText().toString();
    }

    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void asksForRecordingThenShowsCardOneAndPlaysIt() {
        AlbumActivity a = open(AlbumActivity.class, "cards1.m3x", false).get();
        // Opened with false, the screen has no audio player until the permission result comes in.
        assertNull(a.audioPlayer);
        a.onRequestPermissionsResult(100, new String[]{RECORD_AUDIO}, new int[]{0});
        idle(100);
        assertEquals("[1/4]  apple", card(a));
        assertNotNull(a.pictureView.getDrawable());
        assertTrue(a.audioPlayer.player.isPlaying());
        // While the first card's clip plays, the first button is hidden and the other two show. 3
        // s later the first two show and the third is hidden.
        assertEquals("-VV", buttons(a));
        idle(3000);
        assertEquals("VV-", buttons(a));
    }

    @Test
    public void recordSpeaksOverTheCardAndStopStops() {
        AlbumActivity a = cards();
        a.repeatButton.performClick();
        assertEquals("Speak Now...", ShadowToast.getTextOfLatestToast());
        // The recording is named after the card's word plus _Rec.mp3.
        assertEquals("apple_Rec.mp3", new java.io.File(a.audioPlayer.recordedPath).getName());
        assertEquals(0x7f070083, shadowOf(a.repeatButton.getDrawable()).getCreatedFromResId());
        a.recordButton.performClick();
        assertFalse(a.audioPlayer.recording);
        assertEquals("VV-", buttons(a));
    }

    @Test
    public void arrowsMoveBetweenCardsThenTheQuizRunsAndAsksToLeave() {
        AlbumActivity a = cards();
        // The ids are crossed: nextButton steps back and prevButton steps forward, as the counter
        // shows.
        View back = a.findViewById(R.id.nextButton), forward = a.findViewById(R.id.prevButton);
        back.performClick();
        forward.performClick();
        // Back on card 1 stays there, so one step forward reaches card 2.
        assertEquals("[2/4]  bread", card(a));
        back.performClick();
        for (int i = 0; i < 4; i++) forward.performClick();
        assertEquals("در آزمون فلش کارت شرکت نموده و عبارتهای آموخته شده را تمرین کنید.", ShadowToast.getTextOfLatestToast());
        // The step past card 4 starts the quiz with a notice, and quiz cards hide their word.
        assertEquals("[1/4]  ?", card(a));
        choice(a, "apple").performClick();
        assertEquals(0xFF689F38, color(choice(a, "apple")));
        choice(a, null).performClick();
        assertEquals(0xFFE64A19, color(choice(a, null)));
        back.performClick();
        // Back from the first quiz card returns to the last learning card.
        assertEquals("[4/4]  milk", card(a));
        for (int i = 0; i < 5; i++) forward.performClick();
        // From card 4, five steps go through quiz cards 1 to 4 and past the end, which shows the
        // leave prompt; one more press finishes the activity.
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
        forward.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingStopsAndSavesTheQuizResultAboveAQuarterRight() {
        ActivityController<AlbumActivity> c = open(AlbumActivity.class, "cards1.m3x", true);
        c.get().answered.set(0, true);
        c.destroy();
        // One right answer of four is a quarter, not more, so nothing is saved.
        assertFalse(prefs().contains("QData[1][2][0]"));
        c = open(AlbumActivity.class, "cards1.m3x", true);
        for (int i = 0; i < 4; i++) c.get().findViewById(R.id.prevButton).performClick();
        choice(c.get(), "apple").performClick();
        c.get().findViewById(R.id.prevButton).performClick();
        choice(c.get(), "bread").performClick();
        c.get().soundButton.performClick();
        c.get().onBackPressed();
        c.get().onBackPressed();
        c.destroy();
        assertFalse(c.get().audioPlayer.player.isPlaying());
        // Two right answers of four are saved: slot 0 holds a fixed label, and slots 3 and 4 both
        // read 2.
        assertEquals("فلش کارت 2 2", prefs().getString("QData[1][2][0]", "") + " " + prefs().getString("QData[1][2][3]", "") + " " + prefs().getString("QData[1][2][4]", ""));
    }

    @Test
    public void cardFileRulesAndAnEmptyAudioHidesTheButtons() {
        // Starts with a byte-order mark and leaves the first card's audio empty; the end line
        // stops reading, so kiwi is never loaded.
        TestAssets.put("Classroom/t.m3x", "\uFEFFpear;apple.jpg;\nplum;bread.jpg;bread.mp3\nfig;x;milk.mp3\nend\nkiwi;x;y\n");
        AlbumActivity a = open(Served.class, "t.m3x", true).get();
        // The mark is stripped from the first word.
        assertEquals(Arrays.asList("pear", "plum", "fig"), a.words);
        // meanings holds each line's third field, with an empty string for the first card.
        assertEquals(Arrays.asList("", "bread.mp3", "milk.mp3"), a.meanings);
        // An empty audio name hides all three buttons.
        assertEquals("---", buttons(a));
        for (int i = 0; i < 3; i++) a.findViewById(R.id.prevButton).performClick();
        // With these three cards, the press past the last card brings the leave prompt, not the
        // quiz notice.
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quizChoicesAreThreeDistinctWithTheRightWordAndMarkAnswerScores() {
        AlbumActivity a = cards();
        a.quizMode = true;
        for (int i = 0; i < 40; i++) {
            a.currentIndex = i % 4;
            a.showCurrentItem();
            HashSet<Object> words = new HashSet<>(Arrays.asList(a.choiceA.getText(), a.choiceB.getText(), a.choiceC.getText()));
            // Across 40 redraws, ten per card, each must offer three different words, including
            // the card's own.
            assertEquals(3, words.size());
            assertTrue(words.contains(a.words.get(i % 4)));
        }
        AlbumActivity.markAnswer(a, choice(a, "milk"));
        assertEquals(true, a.answered.get(3));
        AlbumActivity.markAnswer(a, choice(a, null));
        // A later wrong answer on the same card overwrites the earlier right one.
        assertEquals(false, a.answered.get(3));
        TestAssets.put("Classroom/two.m3x", "pear;apple.jpg;a.mp3\nplum;bread.jpg;b.mp3\n");
        a = open(Served.class, "two.m3x", true).get();
        a.quizMode = true;
        a.showCurrentItem();
        // With only two words in the file, the three choices still cover exactly both words, so
        // one of them repeats.
        assertEquals(new HashSet<>(Arrays.asList("pear", "plum")), new HashSet<>(Arrays.asList(a.choiceA.getText().toString(), a.choiceB.getText().toString(), a.choiceC.getText().toString())));
    }
}
