/*
 * Tests the report and help pages that the c5 and c3 shortcut buttons open in BookViewActivity,
 * reading each page's generated HTML as a string. Results are stored either directly through
 * QuestionStore or by driving the conversation drill and the flash-card activity. A new
 * MainActivity is then built for each page, so the report reads whatever has been stored by that
 * point.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import app.emoji.DateFormatter;
import app.lesson.QuestionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportHelpTest {

    static String shortcutPage(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Pages opened from a shortcut hide the page list that lesson pages show.
        assertEquals(View.GONE, book.findViewById(R.id.listPageLayout).getVisibility());
        return BookPagesTest.page(book);
    }

    static void save(int lesson, int part, String... fields) {
        new QuestionStore(RuntimeEnvironment.getApplication(), 0).saveQuestion(new ArrayList<>(Arrays.asList(fields)), lesson, part);
    }

    @Test
    public void reportListsTheStudyTableAndTheNoticeWithoutResults() {
        String page = shortcutPage(R.id.c5);
        assertTrue(page.contains("Mindset for IELTS Foundation</p>"));
        // The header carries today's date as formatted by DateFormatter with a space separator.
        assertTrue(page.contains(DateFormatter.formatDate(Calendar.getInstance(), " ") + " </p>"));
        assertTrue(page.contains("Unit 1<br />Greetings</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">✕</td>"));
        assertTrue(page.contains("Unit 2<br />Food"));
        // The extra other-lessons row is not a lesson, so the study table leaves it out; with no
        // stored results the notice is shown instead of scores.
        assertFalse(page.contains("سایر درسها"));
        assertTrue(page.contains("شما هنوز در ارزشیابی آفلاین درسها شرکت نکرده اید"));
    }

    @Test
    public void resultsSavedByTheDrillAndTheCardsAppearUnderTheirLessons() {
        // Record-audio permission is granted so the drill can run its stages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, BookLinksTest.lesson0()).setup().get();
        BookLinksTest.tap(book, "zalmezo://play/dialog1.txt");
        ActivityController<ConvActivity> drill = Robolectric.buildActivity(ConvActivity.class, shadowOf(book).getNextStartedActivity()).setup();
        // Two stages of these presses leave the drill at 2 of 4 correct, which the report shows as
        // 50 %.
        for (int stage = 1; stage <= 2; stage++) {
            drill.get().findViewById(R.id.ms).performClick();
            drill.get().findViewById(R.id.n).performClick();
        }
        // Destroying each activity is what lets its result reach the store before the report is
        // built.
        drill.pause().stop().destroy();

        book.showItem(1);
        BookLinksTest.tap(book, "zalmezo://play/cards1.m3x");
        ActivityController<AlbumActivity> cards = Robolectric.buildActivity(AlbumActivity.class, shadowOf(book).getNextStartedActivity()).setup();
        AlbumActivity album = cards.get();
        for (int i = 0; i < 4; i++) album.findViewById(R.id.prevButton).performClick();
        for (int card = 0; card < 2; card++) {
            for (RadioButton choice : new RadioButton[]{album.choiceA, album.choiceB, album.choiceC}) {
                if (choice.getText().toString().equals(album.words.get(card))) choice.performClick();
            }
            album.findViewById(R.id.prevButton).performClick();
        }
        cards.pause().stop().destroy();
        // Runs any posted work so the card results are saved before the report reads them.
        ShadowLooper.idleMainLooper();

        String page = shortcutPage(R.id.c5);
        assertTrue(page.contains("Unit 1<br />Greetings<hr />[شبیه ساز مکالمه]"));
        assertTrue(page.contains("پاسخهای صحیح: 2 از 4<br />امتیاز کسب شده: 50 % "));
        assertTrue(page.contains("Unit 1<br />Greetings<hr />[فلش کارت]"));
        assertTrue(page.contains("جمع امتیازات کسب شده: 50 % "));
    }

    @Test
    public void scoresAverageByIntegerDivisionOverFiveFieldRecords() {
        // Each record has five fields, and the percentages fit fourth*100/(fourth+fifth) with
        // integer division. For example, 7 and 3 give 70, 17 and 3 give 85, and 0 and 0 give 0
        // rather than failing.
        save(0, 3, "A|B", "d", "12", "7", "3");
        save(1, 0, "C", "d", "5", "17", "3");
        save(1, 1, "none", "d", "1", "0", "0");
        save(1, 2, "short", "d", "1", "9");
        save(1, 4, "", "d", "1", "9", "0");
        String page = shortcutPage(R.id.c5);
        assertTrue(page.contains("[A-B]") && page.contains("امتیاز کسب شده: 70 % "));
        assertTrue(page.contains("امتیاز کسب شده: 85 % ") && page.contains("Unit 2<br />Food<hr />[C]"));
        assertTrue(page.contains("امتیاز کسب شده: 0 % "));
        // The four-field record is left out of the report entirely.
        assertFalse(page.contains("[short]") || page.contains("9 از"));
        // The total is the integer mean of the listed scores: (70 + 85 + 0) / 3 = 51.
        assertTrue(page.contains("جمع امتیازات کسب شده: 51 % "));
        QuestionStore store = new QuestionStore(RuntimeEnvironment.getApplication(), 1);
        // Stored fields are returned unchanged, even though the report shows A|B as [A-B].
        assertEquals(Arrays.asList("A|B", "d", "12", "7", "3"), store.loadQuestion(0, 3));
        assertTrue(store.loadQuestion(1, 2).isEmpty());
        assertTrue(store.loadQuestion(1, 4).isEmpty());
    }

    @Test
    public void helpShowsTheHelpTextTheAboutBlockAndTheFooter() {
        String page = shortcutPage(R.id.c3);
        assertTrue(page.contains("از فهرست درسها یک درس را انتخاب کنید."));
        assertTrue(page.contains("<img style=\"max-width:288px;\" src=\"ABF71D40.png\" alt=\"\" />"));
        assertTrue(page.contains("www.academy.example<br />"));
        assertTrue(page.contains("<img alt=\"\" src=\"ABF71D44.png\" style=\"width: 53px; height: auto;\" />"));
        assertTrue(page.contains("margin-right: 13px; width: 53px;"));
        assertTrue(page.contains("Example Academy ver 1</span>"));
    }
}
