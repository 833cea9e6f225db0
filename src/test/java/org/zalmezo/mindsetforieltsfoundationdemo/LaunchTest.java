/*
 * Checks the app start: SplashActivity starts MainActivity from a background delay thread, so the
 * helper polls the shadow for the started intent. That intent is then fed into a real MainActivity
 * to check the title view, the toolbar children and the three sample lesson rows.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Waits for the splash's delay thread to start MainActivity, as the app's start does. */
    static Intent mainIntentFromSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls every 50 ms for at most 100 tries, about 5 s; if nothing starts, null is returned
        // and the caller's getComponent() throws.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashHandsOverToMainMenuWithTheSampleLessons() throws Exception {
        Intent next = mainIntentFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Mindset for IELTS Foundation", ((TextView) main.findViewById(R.id.tbtitlebar)).getText().toString());
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // The title lives in the tbtitlebar view, so none of the toolbar's own children may be a
        // TextView.
        for (int i = 0; i < toolbar.getChildCount(); i++) assertFalse(toolbar.getChildAt(i) instanceof TextView);
        assertEquals(3, main.list.getAdapter().getCount());
        TextView title = main.list.getAdapter().getView(0, null, main.list).findViewById(R.id.title);
        assertEquals("Unit 1: Greetings", title.getText().toString());
    }
}
