/*
 * Dispatches list taps for two screens by mode, casting target to ConvActivity for mode 1 and to
 * MainActivity for any other value. For the main menu it takes the row's LessonGroup from the
 * activity's course data. It then starts BookViewActivity with the group's three lists, the course
 * title and the row index as extras.
 */
package listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.lesson.LessonGroup;
import app.lesson.MainMenuClickListener;

import course.ClassInfo;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;

/**
 * mode 1 plays the tapped line of a ConvActivity; mode 2 opens the tapped lesson of MainActivity's
 * menu in the book viewer, and the last row, which has no lesson group, opens the course page.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

    public ItemClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 1:
                ((ConvActivity) target).mediaPlayer.selectItem(position);
                break;
            default: {
                MainActivity activity = (MainActivity) target;
                ClassInfo info = activity.service.info;
                // Rows at or past the number of lesson groups open the course page through mode 4,
                // the mode the drawer's course item uses. With three groups, row 3 lands here
                // instead of failing in get.
                if (position >= info.lessonGroups.size()) {
                    new MainMenuClickListener(activity, 4).onClick(view);
                    break;
                }
                LessonGroup group = info.lessonGroups.get(position);
                Intent intent = new Intent(activity, BookViewActivity.class);
                intent.putStringArrayListExtra("cCode", group.codes);
                intent.putStringArrayListExtra("cValue", group.values);
                intent.putStringArrayListExtra("cTitle", group.titles);
                intent.putExtra("cClassTitle", info.title);
                // The row index is sent as the lesson number, so the first row starts lesson 0.
                intent.putExtra("SelectedLesson", position);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
