/*
 * Renders a lesson schedule as an HTML page in a WebView. Lesson titles and values arrive as
 * parallel string lists in intent extras. The start date and day step are restored from
 * SharedPreferences in onCreate and written back in onDestroy, using the same keys and the
 * yyyy-MM-dd format. showTimeTable walks the titles and gives each shown row a day number and a
 * date, both advanced by durationDays. Back first closes the info panel if it is open; otherwise
 * leaving takes two presses.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.emoji.DateFormatter;

import app.lesson.ActionClickListener;
import app.lesson.ToastCountdownTimer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TimeTableActivity extends AppCompatActivity {
    
    public WebView webView;
    /**
     * Parallel to cValue: index i of both lists describes the same lesson. After onCreate, each
     * "|" in these titles has been replaced by ": ".
     */
    public ArrayList<String> cTitle;
    public ArrayList<String> cValue;
    public ToastCountdownTimer exitTimer = null;
    public boolean firstBackPress = true;
    public ConstraintLayout infoPanel = null;
    public String classTitle = "";
    /**
     * Day step between rows, default 1, overwritten only when a stored start date parses.
     */
    public int durationDays = 1;
    /**
     * Defaults to the current moment; showTimeTable clones it, so rendering never moves it.
     */
    public Calendar startDate = Calendar.getInstance();
    
    @Override
    public final void onBackPressed() {
        // While the info panel is visible, back only hides it and shows the info button again; the
        // two-press exit applies only when the panel is hidden.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
            ((ExtendedFloatingActionButton) findViewById(R.id.ExtendedFABInfo)).show();
        } else {
            Toast toast = Toast.makeText(getBaseContext(), "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT);
            if (firstBackPress) {
                toast.show();
                exitTimer = new ToastCountdownTimer(this, toast, 5);
                exitTimer.start();
                firstBackPress = false;
            } else {
                if (exitTimer != null) {
                    exitTimer.cancel();
                    toast.cancel();
                    exitTimer = null;
                }
                finish();
            }
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        try {
            // The preferences file is named after the package. The stored duration is read only
            // after the date parses, because a parse exception jumps past getInt and leaves both
            // defaults in place.
            SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            String sDate = settings.getString("TimeTableDate", "");
            if (!sDate.equals("")) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                startDate.setTime(df.parse(sDate));
                durationDays = settings.getInt("TimeTableDuration", 1);
            }
        } catch (Exception ignored) {
        }
        webView = findViewById(R.id.webViewTimeTable);
        // Zooming is allowed without the on-screen zoom buttons, and JavaScript runs in the page.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        getIntent().getStringArrayListExtra("cCode");
        cValue = getIntent().getStringArrayListExtra("cValue");
        cTitle = getIntent().getStringArrayListExtra("cTitle");
        // Rewrites titles in place before they feed the spinner and the table, e.g. "Unit
        // 1|Grammar" becomes "Unit 1: Grammar".
        for (int i = 0; i < cTitle.size(); i++) {
            String title = cTitle.get(i);
            cTitle.set(i, title.replace("|", ": "));
        }
        classTitle = getIntent().getStringExtra("cClassTitle");
        infoPanel = findViewById(R.id.infoPanel);
        infoPanel.setVisibility(View.GONE);
        // This button finishes at once, bypassing the two-press back handling.
        findViewById(R.id.ExtendedFABExit).setOnClickListener(v -> finish());
        ExtendedFloatingActionButton fabInfo = findViewById(R.id.ExtendedFABInfo);
        // The same info button is handed to all three listeners, with codes 0, 1 and 2.
        fabInfo.setOnClickListener(new ActionClickListener(this, fabInfo, 0));
        findViewById(R.id.buttonTabInformation).setOnClickListener(new ActionClickListener(this, fabInfo, 1));
        findViewById(R.id.buttonTabLesson).setOnClickListener(new ActionClickListener(this, fabInfo, 2));
        ((Spinner) findViewById(R.id.classLessonsSpinner)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cTitle));
        ArrayList<String> dayItems = new ArrayList<>();
        // Six fixed labels for the days spinner, in display order.
        dayItems.add("\u06cc\u06a9 \u0631\u0648\u0632");
        dayItems.add("\u062f\u0648 \u0631\u0648\u0632");
        dayItems.add("\u0633\u0647 \u0631\u0648\u0632");
        dayItems.add("\u0686\u0647\u0627\u0631 \u0631\u0648\u0632");
        dayItems.add("\u067e\u0646\u062c \u0631\u0648\u0632");
        dayItems.add("\u0634\u0634 \u0631\u0648\u0632");
        ((Spinner) findViewById(R.id.classDaysSpinner)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dayItems));
        // Rendered last, since showTimeTable reads the titles, values, class title, start date and
        // step set above.
        showTimeTable();
    }
    
    @Override
    public final void onDestroy() {
        try {
            // Saved under the same keys and date format that onCreate reads. If nothing was
            // restored, today's date and a step of 1 are saved. apply writes asynchronously.
            SharedPreferences myPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPreferences.edit();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            prefsEditor.putString("TimeTableDate", df.format(startDate.getTime()));
            prefsEditor.putInt("TimeTableDuration", durationDays);
            prefsEditor.apply();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    // Builds the schedule page from the start date and day step and shows it in the web view.
    public final void showTimeTable() {
        // The clone keeps startDate unchanged, so each call starts from the same date.
        Calendar curDate = (Calendar) startDate.clone();
        int step = durationDays;
        // The page head holds the class title and today's date, formatted with a space separator,
        // followed by the table's header row.
        String str = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta charset=\"utf-8\" /> <title>Brightpath Academy</title>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                "<meta http-equiv=\"Content-Language\" content=\"fa\" />" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/></head> <body> <div class=\"p-fa\" style=\"font-size: medium; margin-top:1em;\">" +
                "<p style=\"margin: .2em .5em .2em .5em;\">\u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc:</p>" +
                "<p style=\"margin: .2em .5em .2em .5em; direction: ltr;\">" + classTitle + "</p>" +
                "<p style=\"margin: 1em .5em .2em .5em;\">\u062a\u0627\u0631\u06cc\u062e \u0627\u0645\u0631\u0648\u0632:</p>" +
                "<p style=\"margin: .2em .5em .2em .5em; text-align: left;\">" + DateFormatter.formatDate(Calendar.getInstance(), " ") + " </p>" +
                "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u062c\u062f\u0648\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u06cc\u0632\u06cc</span></div>" +
                "<div class=\"DivBorder p-fa\">" +
                "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">" +
                "<tr>" +
                "<td colspan=\"2\" style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">\u062a\u0627\u0631\u06cc\u062e</td>" +
                "<td style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">\u0633\u0631 \u0641\u0635\u0644</td>" +
                "</tr>";
        // Day number of the next shown row. With a step of 2 and three shown rows, the days are 1,
        // 3 and 5, and the dates are start, start+2 and start+4.
        int index = 1;
        for (int i = 0; i < cTitle.size(); i++) {
            String title = cTitle.get(i);
            // Rows whose title equals this one fixed string are left out and advance neither the
            // day number nor the date.
            if (!title.equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")) {
                str = str + "<tr>" +
                        "<td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small; white-space: nowrap;\">" +
                        "\u0631\u0648\u0632 " + index + "</td>";
                // Advanced after the current day label is written, so the first row always reads
                // day 1.
                index += step;
                str = (str + "<td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">" +
                        DateFormatter.formatDate(curDate, "<br />") + "</td>");
                // Calendar.add carries across month and year ends, e.g. January 30 plus 2 gives
                // February 1.
                curDate.add(Calendar.DATE, step);
                str = str + "<td style=\"text-align: right; color: #212121;padding: .2em 1em .2em 1em; line-height: 150%; font-size: small;\">";
                str = (str + title + "<br />");
                // Read at the same index as the title, so cValue must be at least as long as
                // cTitle. Its "|" separators get the same ": " rewrite.
                String s = cValue.get(i);
                s = s.replace("|", ": ");
                str = (str + "<span style=\"direction: ltr;\">(" + s + ")</span>");
                str = str + "</td></tr>";
            }
        }
        str = str + "</table>";
        str = str + "</div></div>";
        // The footer's end year is the larger of this base year and the current year.
        int year = 2024;
        try {
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            if (year < curYear) year = curYear;
        } catch (Exception ignored) {
        }
        // Stays 0 if the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        str = (str + "<br />") +
                (
                        "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\"><img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" />") +
                (
                        "<p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">Brightpath Academy ver " + versionCode + "</span><br />") +
                ("All rights reserved, Copyright \u00a9 Sample Author 2001-" + year + ".</p></div>") + "</body></html>";

        // The asset base URL lets the page's relative stylesheet and image paths resolve inside
        // the app's Data/res assets.
        webView.loadDataWithBaseURL("file:///android_asset/Data/res/", str, "text/html", "UTF-8", null);
    }
    
}
