/*
 * Background thread that waits 1.5 seconds, then opens MainActivity and closes the splash screen.
 * An interrupt only cuts the wait short; the main screen still opens.
 */
package app.lesson;

import android.content.Intent;

import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.SplashActivity;

public final class SplashDelayThread extends Thread {
    public final SplashActivity activity;

    public SplashDelayThread(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1500L);
        } catch (Exception ignore) {
        }

        // startActivity and finish are called from this background thread, not the main thread.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
