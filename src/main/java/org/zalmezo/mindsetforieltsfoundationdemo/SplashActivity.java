/*
 * Shows a splash screen whose image is decoded from the asset Classroom/cls.png, then starts a
 * SplashDelayThread with this activity.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.lesson.SplashDelayThread;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class SplashActivity extends AppCompatActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Failure to open or decode the asset is ignored and leaves the image view unchanged, so
        // the delay thread below still starts.
        try {
            InputStream ims = getAssets().open("Classroom/cls.png");
            Drawable drawable = Drawable.createFromStream(ims, null);
            ims.close();
            ((ImageView) findViewById(R.id.ImageViewSplash)).setImageDrawable(drawable);
        } catch (Exception ignored) {
        }
        new SplashDelayThread(this).start();
    }
    
}
