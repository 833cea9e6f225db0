/*
 * Lets the user hear a typed word spoken aloud and have speech transcribed by the system
 * recognizer. The recognizer is started for a result with request code 1. onActivityResult then
 * lists the alternatives it returns, numbered, in the body text view. The text-to-speech engine
 * lives in the shared ttsHolder: onCreate creates it with this activity as owner, onPause calls
 * stop2 on the holder, and onDestroy stops, shuts down and clears it. Leaving by back takes two
 * presses, and the first press starts a countdown timer.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.lesson.ActionClickListener;
import app.lesson.SpeechController;
import app.lesson.ToastCountdownTimer;
import app.lesson.TtsInitListener;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SpeechActivity extends AppCompatActivity {

    /**
     * Built in the constructor so it exists before onCreate runs; onCreate fills in its owner and
     * engine, and the init listener receives this same holder.
     */
    public final SpeechController ttsHolder;
    /**
     * Double-back state: true until the first press shows the exit toast and starts exitTimer; the
     * next press cancels both and leaves.
     */
    public boolean firstBackPress = true;
    public ToastCountdownTimer exitTimer = null;

    public SpeechActivity() {
        ttsHolder = new SpeechController();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            TextView textView = findViewById(R.id.textBody);
            // Only request code 1 (the recognizer launch) with an OK result is parsed; any other
            // code or result shows the error toast and clears the text.
            if ((requestCode == 1) && (resultCode == RESULT_OK)) {
                StringBuilder sb = new StringBuilder();
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if ((results == null) || results.isEmpty()) {
                    Toast.makeText(this, getResources().getText(R.string.speech_activity_error_text), Toast.LENGTH_SHORT).show();
                    textView.setText("");
                } else {
                    for (int i = 0; i < results.size(); i++) {
                        // Each alternative becomes a numbered line, e.g. ["hello", "yellow"] gives
                        // "1. hello \n2. yellow \n".
                        sb.append(i + 1).append(". ").append(results.get(i)).append(" \n");
                    }
                    textView.setText(sb.toString());
                }
            } else {
                Toast.makeText(this, getResources().getText(R.string.speech_activity_error_text), Toast.LENGTH_SHORT).show();
                textView.setText("");
            }
            // An exception anywhere above is swallowed and skips this super call; a null data
            // intent on an OK result is one such case.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onBackPressed() {
        Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.additional_exit_text), Toast.LENGTH_SHORT);
        if (firstBackPress) {
            toast.show();
            exitTimer = new ToastCountdownTimer(this, toast);
            exitTimer.start();
            firstBackPress = false;
        } else {
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            super.onBackPressed();
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        EditText editText = findViewById(R.id.editTextTTSWord);
        ttsHolder.owner = this;
        ttsHolder.tts = new TextToSpeech(this, new TtsInitListener(ttsHolder));
        findViewById(R.id.btnSpeechTTS).setOnClickListener(new ActionClickListener(this, editText, 3));
        findViewById(R.id.btnSpeechReconize).setOnClickListener(v -> {
            try {
                // Uses the free-form model with a caption prompt. If no installed app handles the
                // intent, startActivityForResult throws ActivityNotFoundException and a long toast
                // is shown instead.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getText(R.string.speech_activity_caption_text));
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.speech_activity_toast_speech_text), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    @Override
    public final void onDestroy() {
        try {
            TextToSpeech tts = (TextToSpeech) ttsHolder.tts;
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                // Cleared after shutdown so a later read of the holder sees no engine.
                ttsHolder.tts = null;
            }
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }
    
    @Override
    public final void onPause() {
        ttsHolder.stop2();
        super.onPause();
    }
    
}
