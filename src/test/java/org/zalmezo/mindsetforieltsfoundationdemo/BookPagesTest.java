/*
 * Exercises BookViewActivity under Robolectric, either by clicking a main-menu row or by building
 * the page intent by hand. Tests check the HTML the content WebView last received, the page
 * background colour, the page-number list, the overlay, back handling, the visited mark and the
 * static button builder. Helpers turn alternating code/value pairs into the parallel extras the
 * activity reads, read the shadow WebView's last loaded data, and dispatch touches at a list
 * child's centre. Tests that need their own .med files use TestBookViewActivity, and the @After
 * hook empties the shared TestAssets store so one test's files never reach the next.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.emoji.DateFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookPagesTest {

    /**
     * TestAssets.files is reached through the class, so it outlives a test instance; clearing it
     * here keeps files put by one test from being served to the next.
     */
    @After
    public void clearWrittenFiles() {
        TestAssets.files.clear();
    }

    /** Opens a lesson row of the main menu as the app does. */
    static BookViewActivity openLesson(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position and id are both the row; the menu's click handler starts BookViewActivity, and
        // the shadow records that intent rather than launching it.
        main.list.performItemClick(null, row, row);
        // The recorded intent is replayed into a fresh BookViewActivity, so it carries exactly the
        // extras the menu sends; if the click started nothing, the intent would be null.
        return Robolectric.buildActivity(BookViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Arguments alternate code then value, e.g. pages("<htmlviewer>", "reading1") gives codes
     * ["<htmlviewer>"] and values ["reading1"]; an odd count throws ArrayIndexOutOfBoundsException
     * at i + 1.
     */
    static Intent pages(String... codesAndValues) {
        ArrayList<String> codes = new ArrayList<>(), values = new ArrayList<>();
        for (int i = 0; i < codesAndValues.length; i += 2) {
            codes.add(codesAndValues[i]);
            values.add(codesAndValues[i + 1]);
        }
        // Titles are a separate copy of the values list, and SelectedLesson is always 4 for these
        // hand-built books.
        return new Intent().putStringArrayListExtra("cCode", codes).putStringArrayListExtra("cValue", values)
                .putStringArrayListExtra("cTitle", new ArrayList<>(values)).putExtra("SelectedLesson", 4);
    }

    /**
     * Lets tests feed .med files through TestAssets by swapping in a wrapping AssetManager.
     */
    public static class TestBookViewActivity extends BookViewActivity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // The wrapper is made on the first call and then cached, so every asset read in one
            // activity goes through the same instance.
            if (assets == null) assets = TestAssets.serving(super.getAssets());
            return assets;
        }
    }

    static String page(BookViewActivity book) {
        // Only pages built as HTML strings go through loadDataWithBaseURL; pages loaded by URL
        // leave this value unchanged, so it can be stale for them.
        return shadowOf(book.contentView).getLastLoadDataWithBaseURL().data;
    }

    static int pageColour(BookViewActivity book) {
        // Throws ClassCastException if the part view's background is anything other than a
        // ColorDrawable.
        return ((ColorDrawable) book.findViewById(R.id.bookViewPart).getBackground()).getColor();
    }

    static void touch(RecyclerView list, View child, int action) {
        // Down and up events both use the current time, so a long press only happens when the test
        // idles the looper between them.
        long now = SystemClock.uptimeMillis();
        // Child left and top are relative to the list, so this is the child's centre in the list's
        // own coordinates; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        // The event goes to the list rather than to the child, so the list's own touch handling
        // decides which item was hit.
        list.dispatchTouchEvent(event);
    }

    static TextView label(BookViewActivity book, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // makes this throw; that is why the scroll test moves position 10 into view first.
        return (TextView) book.pageList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bookPageShowsItsImageAndButtonsOnThePageColour() {
        BookViewActivity book = openLesson(0);
        String html = page(book);
        assertTrue(html.contains("<img src=\"u1p1.jpg\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px 0px 0px 0px; padding: 0px; width: 320px;\" />"));
        // Each fragment is checked on its own, and its text is the failure message, so a failing
        // run names the button that was not found.
        for (String button : new String[]{"play/u1track1.mp3\" title=\"Click here\"><img style=\"width: 38; height: 38; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/soundbutton.png",
                "play/dialog1.txt\" title=\"Click here\"><img style=\"width: 38; height: 38; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/convbutton.png",
                "play/cards1.m3x\"", "cardbutton.png", "play/note1.htm\"", "descbutton.png", "play/intro.mp4\"", "videobutton.png"}) {
            assertTrue(button, html.contains(button));
        }
        // The first two pages of lesson 1 get different colours, while lesson 2's first page is
        // white, the same value readBackground gives when a file has no background record.
        assertEquals(Color.rgb(255, 248, 225), pageColour(book));
        book.showItem(1);
        assertEquals(Color.rgb(232, 245, 233), pageColour(book));
        assertTrue(page(book).contains("u1p2.jpg") && page(book).contains("pixbutton.png"));
        BookViewActivity lesson2 = openLesson(1);
        assertEquals(Color.WHITE, pageColour(lesson2));
    }

    @Test
    public void htmlPagesLoadOnLightGrey() {
        BookViewActivity book = openLesson(0);
        book.showItem(2);
        assertEquals("file:///android_asset/Classroom/reading1.htm", shadowOf(book.contentView).getLastLoadedUrl());
        assertEquals(Color.rgb(245, 245, 245), pageColour(book));
        BookViewActivity lesson2 = openLesson(1);
        lesson2.showItem(1);
        assertEquals("file:///android_asset/Classroom/grammar2.htm", shadowOf(lesson2.contentView).getLastLoadedUrl());
    }

    @Test
    public void tapOrLongPressOnAPageNumberShowsThatPageAndMarksItRed() {
        BookViewActivity book = openLesson(0);
        // One label per page value; labels are 1-based, so position 1 shows "2".
        assertEquals(3, book.pageList.getAdapter().getItemCount());
        assertEquals("2", label(book, 1).getText().toString());
        // The current page's label starts in the highlight colour, and the others are white.
        assertEquals(0xFFC62828, label(book, 0).getCurrentTextColor());
        touch(book.pageList, label(book, 1), MotionEvent.ACTION_DOWN);
        touch(book.pageList, label(book, 1), MotionEvent.ACTION_UP);
        // Down and up come with no delay between them, so this is a plain tap; idling runs the
        // click the list posted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, book.partIndex);
        assertEquals(0xFFC62828, label(book, 1).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, label(book, 0).getCurrentTextColor());

        touch(book.pageList, label(book, 2), MotionEvent.ACTION_DOWN);
        // Waiting 1 s between down and up is longer than the long-press timeout, so this checks
        // that the long-press path also selects the page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(book.pageList, label(book, 2), MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        assertEquals(2, book.partIndex);
        assertEquals(0xFFC62828, label(book, 2).getCurrentTextColor());
    }

    @Test
    public void choosingAPageScrollsTheListToThePageBeforeIt() {
        // Sixty strings make thirty pages; codes sit at even indexes and values are "p0", "p2" and
        // so on.
        String[] many = new String[60];
        for (int i = 0; i < 60; i += 2) {
            many[i] = "<htmlviewer>";
            many[i + 1] = "p" + i;
        }
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, pages(many)).setup().get();
        LinearLayoutManager layout = (LinearLayoutManager) book.pageList.getLayoutManager();
        // Position 10 must be laid out before its label can be found and touched.
        layout.scrollToPositionWithOffset(10, 0);
        ShadowLooper.idleMainLooper();
        touch(book.pageList, label(book, 10), MotionEvent.ACTION_DOWN);
        touch(book.pageList, label(book, 10), MotionEvent.ACTION_UP);
        // Two seconds let the smooth scroll the selection starts run to its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(10, book.partIndex);
        // Choosing page 10 scrolls so that page 9 is the first fully visible row, keeping the
        // previous page in view.
        assertEquals(9, layout.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void listButtonsGoBackAndShowTheCollapsedListAgain() {
        BookViewActivity single = Robolectric.buildActivity(BookViewActivity.class, pages("<htmlviewer>", "reading1")).setup().get();
        // With one page, the page list starts collapsed.
        assertEquals(View.GONE, single.findViewById(R.id.listPageLayout).getVisibility());
        single.findViewById(R.id.btnShowDownward).performClick();
        assertEquals(View.VISIBLE, single.findViewById(R.id.listPageLayout).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.btnShowDownward).getVisibility());
        single.findViewById(R.id.btnShowUpward).performClick();
        // After the first upward press the activity is still open and firstBackPress is unset;
        // only the second press finishes it.
        assertFalse(single.firstBackPress);
        single.findViewById(R.id.btnShowUpward).performClick();
        assertTrue(single.isFinishing());
    }

    @Test
    public void wordListEntryIsTakenOutAndToggledInTheOverlay() {
        BookViewActivity book = openLesson(0);
        // Lesson 1's values hold no word-list entry; its words1.htm is reached only through the
        // separate button.
        assertEquals(Arrays.asList("u1p1", "u1p2", "reading1"), book.values);
        View words = book.findViewById(R.id.btnShowWordList);
        assertEquals(View.VISIBLE, words.getVisibility());
        int[] wordsAt = new int[2], barAt = new int[2];
        words.getLocationInWindow(wordsAt);
        book.controlBar.getLocationInWindow(barAt);
        // The word button must be laid out wholly above the control bar, and the bar must have a
        // real height for this to mean anything.
        assertTrue(book.controlBar.getHeight() > 0 && wordsAt[1] + words.getHeight() <= barAt[1]);
        words.performClick();
        assertEquals(View.VISIBLE, book.overlay.getVisibility());
        // The overlay loads into mediaView, not contentView, so the current page stays loaded
        // underneath it.
        assertEquals("file:///android_asset/Classroom/words1.htm", shadowOf(book.mediaView).getLastLoadedUrl());
        words.performClick();
        assertEquals(View.GONE, book.overlay.getVisibility());
        // A lesson with no word list keeps the button INVISIBLE, not GONE, so it still takes up
        // its space.
        assertEquals(View.INVISIBLE, openLesson(1).findViewById(R.id.btnShowWordList).getVisibility());
    }

    @Test
    public void openingTheLastPageMarksTheLessonVisited() {
        BookViewActivity book = openLesson(1);
        // The key is indexed by the lesson's menu row, here row 1.
        String key = "VisitedData[1]";
        assertFalse(book.getSharedPreferences(book.getPackageName(), 0).contains(key));
        // Index 1 is lesson 2's last page; showing it is what writes the mark.
        book.showItem(1);
        // The expected mark is a check sign plus today's date, built the same way the activity
        // builds it, with a space as separator.
        String mark = "✓ " + DateFormatter.formatDate(Calendar.getInstance(), " ");
        assertEquals(mark, book.getSharedPreferences(book.getPackageName(), 0).getString(key, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh main menu reads the stored mark back as that row's subtitle.
        assertEquals(mark, MainActivityTest.text(MainActivityTest.row(main, 1), R.id.subtitle));
    }

    @Test
    public void backClosesTheOverlayThenStopsAudioThenAsksTwice() {
        BookViewActivity book = openLesson(0);
        book.showClassroomFile("note1.htm");
        // playState is set directly; the back presses below show that the overlay closes first
        // with playState unchanged, and only the next press moves it from 2 to 3.
        book.playState = 2;
        book.onBackPressed();
        assertEquals(View.GONE, book.overlay.getVisibility());
        assertEquals(2, book.playState);
        book.onBackPressed();
        assertEquals(3, book.playState);
        assertTrue(book.firstBackPress);
        book.onBackPressed();
        assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        // Six idle seconds show that the firstBackPress flag is not cleared by time.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(book.firstBackPress);
        book.onBackPressed();
        assertFalse(book.isFinishing());
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    @Test
    public void buildButtonRules() {
        String[] at = {"100", "40"};
        // A background record produces no HTML at all.
        assertEquals("", BookViewActivity.buildButton("<background>", "x", at, 1f, 800));
        String sound = BookViewActivity.buildButton("<soundbutton>", "a.mp3", at, 0.5f, 800);
        // Scale 0.5 halves the position, so "100;40" becomes left 50px and top 20px; the icon size
        // becomes 24, compared with 38 at scale 1.
        assertTrue(sound.contains("left: 50px; top: 20px;") && sound.contains("width: 24; height: 24;") && sound.contains("href=\"zalmezo://play/a.mp3\""));
        String clamped = BookViewActivity.buildButton("<videobutton>", "v.mp4", new String[]{"790", "-5"}, 1f, 800);
        // With page width 800, x 790 is pulled back to 751 and y -5 is raised to 1, so the button
        // stays on the page.
        assertTrue(clamped.contains("left: 751px; top: 1px;") && clamped.contains("videobutton.png"));
        // For label buttons the icon follows the text after ';', and a help label gives descbutton
        // on an htmbutton but helpbutton on a pixbutton; unknown text falls back to pixbutton.
        String[][] labels = {{"<pixbutton>", "p.jpg", "pixbutton"}, {"<pixbutton>", "p.htm;صفحه قبل", "backbutton"},
                {"<pixbutton>", "c.m3x;مشاهده کارت", "cardbutton"}, {"<pixbutton>", "d.htm;مشاهده توضیحات", "descbutton"},
                {"<pixbutton>", "l.htm;متن صوتی", "lyricsbutton"}, {"<htmbutton>", "q.htm;مشاهده تمرینات", "qubutton"},
                {"<htmbutton>", "h.htm;راهنما", "descbutton"}, {"<pixbutton>", "h.htm;راهنما", "helpbutton"},
                {"<pixbutton>", "o.jpg;other", "pixbutton"}, {"<conversationbutton>", "t.txt", "convbutton"}};
        for (String[] l : labels) {
            String html = BookViewActivity.buildButton(l[0], l[1], at, 1f, 800);
            // The href holds only the part before ';', so the label never reaches the play link.
            assertTrue(l[1], html.contains("Data/res/" + l[2] + ".png") && html.contains("href=\"zalmezo://play/" + l[1].split(";")[0] + "\""));
        }
    }

    @Test
    public void buttonAndBackgroundRecordsAndPageBounds() {
        // A record is a code line, a value line and a "x;y" position line; the leading BOM is
        // skipped, and the final pixbutton has no position line, so it is not emitted.
        TestAssets.put("Classroom/t1.med", "\uFEFF<background>\n10;20;30\n0;0\n<soundbutton>\ns.mp3\n10;10\n<pixbutton>\nx.jpg\n");
        // The stray "x" line comes before the pixbutton record, and that record is not emitted.
        TestAssets.put("Classroom/t2.med", "<soundbutton>\ns.mp3\n10;10\nx\n<pixbutton>\np.jpg\n5;5\n");
        TestAssets.put("Classroom/t3.med", "<soundbutton>\ns.mp3\n10;10\n");
        BookViewActivity book = Robolectric.buildActivity(TestBookViewActivity.class, pages("<htmlviewer>", "reading1", "<htmlviewer>", "note1")).setup().get();
        assertEquals("10;20;30", book.readBackground("t1.med"));
        String buttons = book.readButtons("t1.med", 1f, 800);
        assertTrue(buttons.contains("s.mp3") && !buttons.contains("x.jpg"));
        assertFalse(book.readButtons("t2.med", 1f, 800).contains("p.jpg"));
        // A file with no background record and a file that does not exist both give the white
        // default "255;255;255".
        assertEquals("255;255;255", book.readBackground("t3.med"));
        assertEquals("255;255;255", book.readBackground("missing.med"));
        book.showItem(1);
        book.showItem(2);
        book.showItem(-1);
        // With two pages, showItem(2) and showItem(-1) are both ignored, so the index and the
        // loaded URL stay on the second page.
        assertEquals(1, book.partIndex);
        assertEquals("file:///android_asset/Classroom/note1.htm", shadowOf(book.contentView).getLastLoadedUrl());
    }
}
