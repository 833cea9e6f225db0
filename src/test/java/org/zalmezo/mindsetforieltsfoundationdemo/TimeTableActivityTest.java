/*
 * Drives TimeTableActivity under Robolectric and checks the HTML schedule it loads into its
 * WebView. The activity is either opened through the main screen's shortcut or built directly with
 * cTitle and cValue list extras. The rows helper parses that HTML into comparable strings, and day
 * builds the expected dates from today. The schedule's start date and day step are kept in the
 * package-named SharedPreferences under TimeTableDate and TimeTableDuration. Expected dates are
 * therefore relative to the run's own date, except in the test that seeds a fixed start.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import app.emoji.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    /** Opened with the intent the main screen's timetable shortcut (c8) sends. */
    static ActivityController<TimeTableActivity> open() throws Exception {
        // Only the intent that the click records is used; setup then runs TimeTableActivity
        // through create, start and resume with it.
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.c8).performClick();
        return Robolectric.buildActivity(TimeTableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static LoadDataWithBaseURL page(TimeTableActivity table) {
        return shadowOf((WebView) table.findViewById(R.id.webViewTimeTable)).getLastLoadDataWithBaseURL();
    }

    /** Each schedule row as "day date title (value)". */
    static List<String> rows(TimeTableActivity table) {
        List<String> rows = new ArrayList<>();
        // Groups are the day number after the fixed word, the date cell, the title before its line
        // break, and the span's value. Each .*? stops at the first closing tag, so rows match one
        // at a time. The date group keeps its inner br tag.
        Matcher row = Pattern.compile("روز (\\d+)</td><td[^>]*>(.*?)</td><td[^>]*>(.*?)<br /><span[^>]*>(.*?)</span>").matcher(page(table).data);
        while (row.find()) rows.add(row.group(1) + " " + row.group(2) + " " + row.group(3) + " " + row.group(4));
        return rows;
    }

    static String day(int days) {
        // Calendar.add rolls over month ends, so the expected dates stay right across months; the
        // br separator matches the date cell the page writes.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return DateFormatter.formatDate(date, "<br />");
    }

    static void click(TimeTableActivity table, int id) {
        table.findViewById(id).performClick();
        // Advancing the main looper one second runs work the click posts, so the assertions see
        // its outcome.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Picks the current lesson and the day step, then presses buttonTabInformation. */
    static void apply(TimeTableActivity table, int lesson, int step) {
        ((Spinner) table.findViewById(R.id.classLessonsSpinner)).setSelection(lesson);
        ((Spinner) table.findViewById(R.id.classDaysSpinner)).setSelection(step - 1);
        // The days spinner position is one less than the step, so a step of 2 selects position 1.
        click(table, R.id.buttonTabInformation);
    }

    static void assertPanelClosed(TimeTableActivity table) {
        assertEquals(View.GONE, table.infoPanel.getVisibility());
        assertEquals(View.VISIBLE, table.findViewById(R.id.ExtendedFABInfo).getVisibility());
    }

    @Test
    public void shortcutShowsTheCoursesScheduleFromToday() throws Exception {
        TimeTableActivity table = open().get();
        assertEquals("file:///android_asset/Data/res/", page(table).baseUrl);
        assertTrue(page(table).data.contains(">Mindset for IELTS Foundation</p>"));
        assertTrue(page(table).data.contains(">" + DateFormatter.formatDate(Calendar.getInstance(), " ") + " </p>"));
        // With the default course, consecutive rows are one day apart and numbered 1 and 2 from
        // today.
        assertEquals(Arrays.asList("1 " + day(0) + " Unit 1: Greetings (Pages 1-2)", "2 " + day(1) + " Unit 2: Food (Page 1)"), rows(table));
    }

    @Test
    public void infoButtonOpensThePanelAndApplyingMovesTheStartSoTheLessonFallsToday() throws Exception {
        TimeTableActivity table = open().get();
        click(table, R.id.ExtendedFABInfo);
        assertEquals(View.VISIBLE, table.infoPanel.getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.ExtendedFABInfo).getVisibility());

        apply(table, 1, 2);
        // Lesson index 1 placed today with a step of 2 moves the start back 2 days. Row one
        // becomes day 1 at today minus 2, and row two becomes day 3 at today.
        assertEquals(Arrays.asList("1 " + day(-2) + " Unit 1: Greetings (Pages 1-2)", "3 " + day(0) + " Unit 2: Food (Page 1)"), rows(table));
        assertPanelClosed(table);
    }

    @Test
    public void lessonTabClosesThePanelAndExitLeaves() throws Exception {
        TimeTableActivity table = open().get();
        click(table, R.id.ExtendedFABInfo);
        click(table, R.id.buttonTabLesson);
        assertPanelClosed(table);
        assertFalse(table.isFinishing());
        click(table, R.id.ExtendedFABExit);
        assertTrue(table.isFinishing());
    }

    @Test
    public void startAndStepAreKeptForTheNextVisit() throws Exception {
        ActivityController<TimeTableActivity> first = open();
        apply(first.get(), 2, 3);
        first.pause().stop().destroy();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(first.get().getPackageName(), 0);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -6);
        // Lesson index 2 falls today with a step of 3, so the saved start is 2 × 3 = 6 days back.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(start.getTime()), prefs.getString("TimeTableDate", ""));
        assertEquals(3, prefs.getInt("TimeTableDuration", 0));

        // A fresh instance with the same intent must rebuild from the saved values: the second row
        // is 6 − 3 = 3 days back, day 1 + 3 = 4.
        TimeTableActivity next = Robolectric.buildActivity(TimeTableActivity.class, first.getIntent()).setup().get();
        assertEquals(3, next.durationDays);
        assertEquals("4 " + day(-3) + " Unit 2: Food (Page 1)", rows(next).get(1));
    }

    @Test
    public void backClosesThePanelFirstThenAsksTwiceWithinFiveSeconds() throws Exception {
        TimeTableActivity table = open().get();
        click(table, R.id.ExtendedFABInfo);
        table.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPanelClosed(table);
        // With the panel open, the first back press only closes it and leaves the flag true.
        assertTrue(table.firstBackPress);

        table.onBackPressed();
        assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The warning press clears the flag; after 4 of the 6 idled seconds it is still clear and
        // the activity is not finishing.
        assertFalse(table.firstBackPress || table.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // By 6 seconds the flag is true again, so the next press only warns and the one after it
        // finishes.
        assertTrue(table.firstBackPress);
        table.onBackPressed();
        table.onBackPressed();
        assertTrue(table.isFinishing());
    }

    @Test
    public void rowsAdvanceDayNumberAndDateByTheStepAcrossMonthEndSkippingOtherLessons() {
        // Seeds start 2024-01-30 and step 2, so the dates do not depend on today. Commit writes
        // the values before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString("TimeTableDate", "2024-01-30").putInt("TimeTableDuration", 2).commit();
        TimeTableActivity table = Robolectric.buildActivity(TimeTableActivity.class, new Intent()
                .putStringArrayListExtra("cTitle", new ArrayList<>(Arrays.asList("Unit 1|Start", "سایر درسها", "Unit 2", "Unit 3")))
                .putStringArrayListExtra("cValue", new ArrayList<>(Arrays.asList("Pages 1|2", "-", "Page 3", "Page 4")))).setup().get();
        // The entry whose value is "-" gets no row and uses no day, so the rows run 1, 3, 5. Their
        // dates are Jan 30, Feb 1 and Feb 3 across the month end, and "|" is shown as ": ".
        assertEquals(Arrays.asList("1 2024/01/30<br />Tuesday Unit 1: Start (Pages 1: 2)", "3 2024/02/01<br />Thursday Unit 2 (Page 3)",
                "5 2024/02/03<br />Saturday Unit 3 (Page 4)"), rows(table));

        apply(table, 0, 6);
        // Lesson index 0 today with a step of 6 puts the third lesson row two steps on: day 1 + 12
        // = 13, 12 days from today.
        assertEquals("13 " + day(12) + " Unit 3 (Page 4)", rows(table).get(2));
    }
}
