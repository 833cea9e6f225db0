/*
 * Prints the main screen's title and subtitle and every menu row's title and subtitle. It asserts
 * nothing, so it passes whenever the start and the row views build without throwing.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: launches SplashActivity, lets the splash hand
 * over to MainActivity and prints what the main screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent next = LaunchTest.mainIntentFromSplash();
        // setup runs create, start and resume with the Intent the splash produced, so MainActivity
        // gets that Intent's extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println(((TextView) main.findViewById(R.id.tbtitlebar)).getText());
        System.out.println(((TextView) main.findViewById(R.id.tbsubtitlebar)).getText());
        ListAdapter rows = main.list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the rows need not be on
            // screen.
            View row = rows.getView(i, null, main.list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                    + "  |  " + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
    }
}
