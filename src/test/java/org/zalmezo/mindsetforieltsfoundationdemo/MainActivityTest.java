/*
 * Robolectric tests that build MainActivity and check what it shows and starts. They read lesson
 * rows through the list adapter, click rows, shortcut buttons and drawer items, and check the
 * intents, toasts and parsed course data that result. TestAssets.files is a shared map of fake
 * asset files that some tests fill before building the activity, so the @After hook empties it
 * after every test. assertShortcut is shared by the button test and the drawer test, so each
 * button and the drawer item at the same index must start the same thing.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.lesson.LessonGroup;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The query string the activity must append to outbound links. In both cases shown, the medium
     * value matches the course title lowercased with spaces removed, e.g. "My Course" gives
     * mycourse in courseFileRules.
     */
    static final String UTM = "utm_source=android&utm_medium=mindsetforieltsfoundation&utm_campaign=android_application&utm_version=1";

    @After
    public void clearWrittenFiles() {
        // Without this, a course written by courseFileRules or the unreadable-course test would
        // still be in the map when a later test builds its activity.
        TestAssets.files.clear();
    }

    static MainActivity start() throws Exception {
        // setup() runs create, start and resume, so the list adapter is filled before the activity
        // is returned.
        return Robolectric.buildActivity(MainActivity.class, LaunchTest.mainIntentFromSplash()).setup().get();
    }

    static View row(MainActivity main, int i) {
        // Passing no convertView makes the adapter build a new row from its current data, so a
        // call after a resume shows the rebound subtitle.
        return main.list.getAdapter().getView(i, null, main.list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the drawer's slide to its end; the host draws no frames that would drive it. */
    static void settle(DrawerLayout drawer) {
        // Sixty 16 ms steps give about one second of simulated frames; each computeScroll advances
        // the drawer's slide by the time the looper just moved.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void menuShowsTheCourseAndMarksVisitedLessonsOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Row 1 is the second lesson and row 2 is the extra row that links to the other lessons; ✕
        // is the not-visited mark.
        assertEquals("Sample course", text(main.getWindow().getDecorView(), R.id.tbsubtitlebar));
        assertEquals("Unit 2: Food", text(row(main, 1), R.id.title));
        assertEquals("✕", text(row(main, 1), R.id.subtitle));
        assertNotNull(((ImageView) row(main, 1).findViewById(R.id.image)).getDrawable());
        assertEquals("سایر درسها", text(row(main, 2), R.id.title));
        assertEquals("مشاهده سایر درسهای دوره آموزشی", text(row(main, 2), R.id.subtitle));
        assertNotNull(((ImageView) row(main, 2).findViewById(R.id.image)).getDrawable());

        // Visited marks are read from the preferences file named after the package, under
        // VisitedData[index]. Pausing and resuming makes the list reread them, so row 1 shows the
        // stored text while row 0 keeps ✕.
        main.getSharedPreferences(main.getPackageName(), 0).edit().putString("VisitedData[1]", "✓ 2024/03/05 Tuesday").commit();
        controller.pause().resume();
        assertEquals("✓ 2024/03/05 Tuesday", text(row(main, 1), R.id.subtitle));
        assertEquals("✕", text(row(main, 0), R.id.subtitle));
    }

    @Test
    public void unreadableCourseShowsTheInstallMessageAndCloses() throws Exception {
        // Only the first six bytes of an encoded course are kept, so parsing fails. The activity
        // must then finish and show the install toast.
        TestAssets.files.put("Classroom/cls", Arrays.copyOf(TestAssets.course("Cut", "short"), 6));
        MainActivity main = Robolectric.buildActivity(TestAssets.CourseMainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals("لطفا نرم افزار دوره آموزشی را بصورت كامل در سیستم خود نصب نمایید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lessonRowOpensItsPagesAndTheLastRowTheCoursePage() throws Exception {
        MainActivity main = start();
        main.list.performItemClick(row(main, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), intent.getComponent().getClassName());
        // The three lists run in parallel, one index per page of lesson 0; e.g. index 2 is an
        // htmlviewer page with value reading1 and title Reading.
        assertEquals(Arrays.asList("<bookviewer>", "<bookviewer>", "<htmlviewer>", "<wordlistviewer>"), intent.getStringArrayListExtra("cCode"));
        assertEquals(Arrays.asList("u1p1", "u1p2", "reading1", "words1"), intent.getStringArrayListExtra("cValue"));
        assertEquals(Arrays.asList("Unit 1", "Unit 1", "Reading", "Words"), intent.getStringArrayListExtra("cTitle"));
        assertEquals("Mindset for IELTS Foundation", intent.getStringExtra("cClassTitle"));
        assertEquals(0, intent.getIntExtra("SelectedLesson", -1));

        // Position 2 is the last row, which opens the course web page with the query string
        // appended instead of a lesson.
        main.list.performItemClick(row(main, 2), 2, 2);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.vendor.example/Course/?" + UTM, intent.getDataString());
    }

    /** What the shortcut buttons c6, c3, c8, c5, c9 and c7 start, in MainMenuClickListener's mode order. */
    static void assertShortcut(MainActivity main, int mode, Intent intent) {
        // Mode 2's cTitle has three entries against two cValue entries. Mode 3's report receives
        // each row's subtitle, including the extra row's.
        switch (mode) {
            case 0:
                assertEquals("http://author.example/?" + UTM, intent.getDataString());
                break;
            case 1:
                assertEquals(BookViewActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(Arrays.asList("<runhelp>"), intent.getStringArrayListExtra("cCode"));
                assertEquals(-1, intent.getIntExtra("SelectedLesson", 0));
                break;
            case 2:
                assertEquals(TimeTableActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(Arrays.asList("Pages 1-2", "Page 1"), intent.getStringArrayListExtra("cValue"));
                assertEquals(3, intent.getStringArrayListExtra("cTitle").size());
                break;
            case 3:
                assertEquals(BookViewActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(Arrays.asList("<runreport>"), intent.getStringArrayListExtra("cCode"));
                assertEquals(Arrays.asList("✕", "✕", "مشاهده سایر درسهای دوره آموزشی"), intent.getStringArrayListExtra("cValue"));
                break;
            case 4:
                assertEquals("http://www.vendor.example/Course/?" + UTM, intent.getDataString());
                break;
            default:
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertEquals("text/plain", intent.getType());
                assertEquals("Sample course\nMindset for IELTS Foundation\n\n\nwww.coursepublisher.example/\n", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Index order must match the modes of assertShortcut and the drawer item order in
     * drawerItemsDoWhatTheShortcutsDoAndOpenSpeech.
     */
    static final int[] SHORTCUTS = {R.id.c6, R.id.c3, R.id.c8, R.id.c5, R.id.c9, R.id.c7};

    @Test
    public void shortcutButtonsOpenTheirPages() throws Exception {
        MainActivity main = start();
        for (int mode = 0; mode < SHORTCUTS.length; mode++) {
            main.findViewById(SHORTCUTS[mode]).performClick();
            // getNextStartedActivity pops the oldest started intent, so each click must start
            // exactly one activity or the later modes would read the wrong intent.
            assertShortcut(main, mode, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void drawerItemsDoWhatTheShortcutsDoAndOpenSpeech() throws Exception {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.parent);
        NavigationView nav = main.findViewById(R.id.navView);
        int[] items = {R.id.navAuthor, R.id.navHelp, R.id.navTimeTable, R.id.navReport, R.id.navCourse, R.id.navShare};
        for (int mode = 0; mode < items.length; mode++) {
            // The drawer is reopened without animation each round because every item action closes
            // it. settle finishes that close before isDrawerOpen is checked.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[mode], 0);
            assertShortcut(main, mode, shadowOf(main).getNextStartedActivity());
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // The speech item has no shortcut button, so it is checked outside the shared loop.
        nav.getMenu().performIdentifierAction(R.id.navSpeech, 0);
        assertEquals(SpeechActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenAsksTwiceWithinFiveSeconds() throws Exception {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.parent);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back only closes it and no exit timer is created.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(main.exitTimer);

        // With the drawer closed, the first press shows the press-again toast and does not finish
        // the activity.
        main.onBackPressed();
        assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Six seconds is past the five-second window, so firstBackPress is set again. After that
        // it takes two presses to finish.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(main.firstBackPress);

        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void courseFileRules() throws Exception {
        // Menu title and value pairs end at "null", followed by the image entries and then the
        // lesson groups. Page range p-3-5 expands to p3, p4 and p5. The reversed range q-5-3 adds
        // no pages. The empty string and the next "null" end the list, so the entries after them
        // are never read.
        TestAssets.files.put("Classroom/cls", TestAssets.course("My Course", "Sub",
                "A", "a", "B", "b", "C", "c", "null",
                "def", "img1", "", "null",
                "<bookviewer>", "T", "p-3-5", "<htmlviewer>", "H", "h1", "null",
                "<bookviewer>", "U", "q-5-3", "<htmlviewer>", "H2", "h2", "",
                "null", "<htmlviewer>", "never", "read", "null"));
        MainActivity main = Robolectric.buildActivity(TestAssets.CourseMainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        ArrayList<LessonGroup> groups = main.service.info.lessonGroups;
        assertEquals(2, groups.size());
        assertEquals(Arrays.asList("p3", "p4", "p5", "h1"), groups.get(0).values);
        assertEquals(Arrays.asList("<bookviewer>", "<bookviewer>", "<bookviewer>", "<htmlviewer>"), groups.get(0).codes);
        assertEquals(Arrays.asList("h2"), groups.get(1).values);
        // The two image names come back as img1 then def, with c_more added for the extra row.
        assertEquals(Arrays.asList("img1", "def", "c_more"), main.service.images);
        assertEquals(Arrays.asList("a", "b", "c"), main.service.info.menuValues);
        // With an existing query the parameters are joined with &. A bare host instead gains "/?"
        // before them.
        assertEquals("http://x.example/?q=1&" + UTM.replace("mindsetforieltsfoundation", "mycourse"), main.addUtmParams("http://x.example/?q=1"));
        assertEquals("http://x.example/?" + UTM.replace("mindsetforieltsfoundation", "mycourse"), main.addUtmParams("http://x.example"));
    }
}
