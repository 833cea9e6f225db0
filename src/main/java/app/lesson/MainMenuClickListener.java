/*
 * Routes clicks on main menu items by the mode number fixed at construction. Modes 0 and 4 open a
 * fixed web link, 1 shows help, and any other mode shares the app. Modes 2 and 3 start the
 * timetable and report screens with data held by the activity's service. Both launches send extras
 * under the keys cCode, cValue, cTitle and cClassTitle, with cCode carrying a one-entry list that
 * holds a marker string.
 */
package app.lesson;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.TimeTableActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.openLink("http://author.example", true);
                break;
            case 1:
                MainActivity.openHelp(activity);
                break;
            case 2: {
                ArrayList<String> codes = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                codes.add("<runtimetable>");
                values.add("");
                titles.add("");
                Intent intent = new Intent(activity, TimeTableActivity.class);
                // cValue gets the service's menu values here but its subtitles in mode 3, while
                // cTitle carries the menu titles in both modes.
                intent.putStringArrayListExtra("cCode", codes);
                intent.putStringArrayListExtra("cValue", activity.service.info.menuValues);
                intent.putStringArrayListExtra("cTitle", activity.service.info.menuTitles);
                intent.putExtra("cClassTitle", activity.service.info.title);
                activity.startActivity(intent);
                break;
            }
            case 3: {
                ArrayList<String> codes = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                ArrayList titles = new ArrayList<>();
                codes.add("<runreport>");
                values.add("");
                titles.add("");
                Intent intent = new Intent(activity, BookViewActivity.class);
                intent.putStringArrayListExtra("cCode", codes);
                intent.putStringArrayListExtra("cValue", activity.service.subtitles);
                intent.putStringArrayListExtra("cTitle", activity.service.info.menuTitles);
                intent.putExtra("cClassTitle", activity.service.info.title);
                // Only the report launch sends SelectedLesson, and it sends -1.
                intent.putExtra("SelectedLesson", -1);
                activity.startActivity(intent);
                break;
            }
            case 4:
                activity.openLink("http://www.vendor.example/Course", true);
                break;
            // Covers mode 5 and every other value not matched above.
            default:
                MainActivity.shareApp(activity);
        }

    }
}
