/*
 * Maps each drawer item to an action, then closes the drawer. Every id except the speech item
 * becomes a MainMenuClickListener mode that runs with a null view, so those modes never receive a
 * clicked view.
 */
package navigation;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.lesson.MainMenuClickListener;

import com.google.android.material.navigation.NavigationView;

import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.R;
import org.zalmezo.mindsetforieltsfoundationdemo.SpeechActivity;

/**
 * The drawer's items: each shortcut item runs what its main-screen button runs, and the speech item
 * opens SpeechActivity. The drawer closes after any choice.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final int mode;
    public final MainActivity activity;

    public NavigationItemListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navSpeech) {
            activity.startActivity(new Intent(activity, SpeechActivity.class));
        } else {
            // The same modes MainActivity gives the shortcut buttons c6, c3, c8, c5, c9 and c7.
            int shortcut = id == R.id.navAuthor ? 0 : id == R.id.navHelp ? 1 : id == R.id.navTimeTable ? 2
                    : id == R.id.navReport ? 3 : id == R.id.navCourse ? 4 : 5;
            new MainMenuClickListener(activity, shortcut).onClick(null);
        }
        ((DrawerLayout) activity.findViewById(R.id.parent)).closeDrawer(GravityCompat.START);
        // true tells NavigationView that the item was handled and may be shown as selected.
        return true;
    }
}
