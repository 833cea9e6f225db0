/*
 * Shows a toast during a single timer window, then sets firstBackPress to true on the host
 * activity, which is cast by type. The SpeechActivity constructor fixes type 4 and an 8-second
 * window; the other constructor uses 5 seconds and a type from the caller.
 */
package app.lesson;

import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.zalmezo.mindsetforieltsfoundationdemo.AlbumActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.ConvActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.SpeechActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.TimeTableActivity;

public final class ToastCountdownTimer extends CountDownTimer {

	public final AppCompatActivity host;

	public final Toast toast;
	/**
	 * The host classes are 0 AlbumActivity, 1 BookViewActivity, 2 ConvActivity, 3 MainActivity, 4
	 * SpeechActivity, and TimeTableActivity for any other value. A host of a different class makes
	 * onFinish throw ClassCastException.
	 */
	public final int type;

	public ToastCountdownTimer(SpeechActivity hostActivity, Toast toast) {
		super(8000, 8000);
		type = 4;
		host = hostActivity;
		this.toast = toast;
	}

	public ToastCountdownTimer(AppCompatActivity hostActivity, Toast toast, int type) {
		super(5000, 5000);
		this.type = type;
		host = hostActivity;
		this.toast = toast;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		toast.show();
	}

	@Override
	public final void onFinish() {
		switch (type) {
			case 0:
				((AlbumActivity) host).firstBackPress = true;
				break;
			case 1:
				((BookViewActivity) host).firstBackPress = true;
				break;
			case 2:
				((ConvActivity) host).firstBackPress = true;
				break;
			case 3:
				((MainActivity) host).firstBackPress = true;
				break;
			case 4:
				((SpeechActivity) host).firstBackPress = true;
				break;
			default:
				((TimeTableActivity) host).firstBackPress = true;
				break;
		}
	}

}
