package app.lesson;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import course.ClassInfo;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.TimeTableActivity;

/**
 * One listener serves every main-menu button. The mode given at construction picks the action, and
 * any mode outside 0 to 4 shares the app.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = activity;
        switch (mode) {
            case 0:
                a.openLink("http://author.example", true);
                break;
            case 1:
                MainActivity.openHelp(a);
                break;
            // The timetable gets a one-entry code list holding the run marker. Its values and
            // titles come from the course data, so the local values and titles lists are filled
            // but never sent.
            case 2: {
                ArrayList<String> codes = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                codes.add("<runtimetable>");
                values.add("");
                titles.add("");
                Intent intent = new Intent(a, TimeTableActivity.class);
                intent.putStringArrayListExtra("cCode", codes);
                intent.putStringArrayListExtra("cValue", (ArrayList) ((ClassInfo) a.service.info).menuValues);
                intent.putStringArrayListExtra("cTitle", (ArrayList) ((ClassInfo) a.service.info).menuTitles);
                intent.putExtra("cClassTitle", (String) ((ClassInfo) a.service.info).title);
                a.startActivity(intent);
                break;
            }
            // The report view uses the same marker pattern and passes -1 as SelectedLesson instead
            // of a lesson index.
            case 3: {
                ArrayList<String> codes = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                codes.add("<runreport>");
                values.add("");
                titles.add("");
                Intent intent = new Intent(a, BookViewActivity.class);
                intent.putStringArrayListExtra("cCode", codes);
                intent.putStringArrayListExtra("cValue", (ArrayList) a.service.subtitles);
                intent.putStringArrayListExtra("cTitle", (ArrayList) ((ClassInfo) a.service.info).menuTitles);
                intent.putExtra("cClassTitle", (String) ((ClassInfo) a.service.info).title);
                intent.putExtra("SelectedLesson", -1);
                a.startActivity(intent);
                break;
            }
            case 4:
                a.openLink("http://www.vendor.example/Course", true);
                break;
            default:
                MainActivity.shareApp(a);
        }

    }
}
