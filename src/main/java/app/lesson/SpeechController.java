/*
 * Wraps text-to-speech for SpeechActivity and, through the same fields, a saved-state registry for
 * a SavedStateRegistryOwner. For speech, tts must hold a TextToSpeech and owner a SpeechActivity,
 * and TtsInitListener sets ready once the engine starts. speak2 then tries the requested locale,
 * the other English locale and plain English in turn. For saved state, the one-argument
 * constructor stores the owner and a new controller, and restore attaches first when needed. The
 * owner's lifecycle state therefore decides whether attach and restore are allowed.
 */
package app.lesson;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Locale;
import java.util.Map;

import org.zalmezo.mindsetforieltsfoundationdemo.R;
import org.zalmezo.mindsetforieltsfoundationdemo.SpeechActivity;

/**
 * tts and owner are untyped. speak2 and stop2 cast them to TextToSpeech and SpeechActivity, while
 * attach, restore and save cast them to the registry owner and controller set by the one-argument
 * constructor. Both uses share the ready flag.
 */
public final class SpeechController {
    /**
     * Gates speak2 and stop2 until the engine is up; on the registry path it records that attach
     * has run.
     */
    public boolean ready;
    public Object tts;
    public Object owner;

    public final void speak2(String text, Locale locale) {
        // Calls made before the engine reports success are dropped without any message.
        if (ready) {
            try {
                int result = ((TextToSpeech) tts).setLanguage(locale);

                Locale otherLocale;
                // fall back to the other English variant, then to plain English
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    fallback:
                    {
                        otherLocale = Locale.US;
                        if (locale.equals(otherLocale)) {
                            otherLocale = Locale.UK;
                        }

                        result = ((TextToSpeech) tts).setLanguage(otherLocale);
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            break fallback;
                        }

                        result = ((TextToSpeech) tts).setLanguage(Locale.ENGLISH);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            SpeechActivity activity = (SpeechActivity) owner;
                            // When even plain English fails, a toast with the not-available string
                            // is shown and nothing is spoken.
                            Toast.makeText(activity, activity.getResources().getText(R.string.tts_language_not_available), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // The utterance id is this object's hash code, so every request from one
                // controller carries the same id; QUEUE_FLUSH drops anything still queued.
                String speakId = this.hashCode() + "";
                ((TextToSpeech) this.tts).speak(text, TextToSpeech.QUEUE_FLUSH, null, speakId);

            } catch (Exception e) {
                Toast.makeText((SpeechActivity) owner, ((SpeechActivity) owner).getResources().getText(R.string.tts_language_not_available) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void stop2() {
        // stop is called only while the engine is ready and speaking.
        if (tts != null && ready && ((TextToSpeech) tts).isSpeaking()) {
            ((TextToSpeech) tts).stop();
        }
    }

    public void attach() {
        SavedStateRegistryOwner host = (SavedStateRegistryOwner) this.tts;
        Lifecycle lifecycle = host.getLifecycle();

        Lifecycle.State state = lifecycle.getCurrentState();
        // Only an owner still in the INITIALIZED state may attach; any later state throws.
        if (state != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            // Adds the Recreator and attaches the registry; a second attach throws
            // "SavedStateRegistry was already attached."
            ((SavedStateRegistryController) owner).performAttach();
            this.ready = true;
        }
    }

    public void restore(Bundle bundle) {
        if (!this.ready) {
            attach();
        }
        Lifecycle lifecycle = ((SavedStateRegistryOwner) tts).getLifecycle();
        // Restore is refused once the owner is STARTED or RESUMED, because Lifecycle.State
        // compares in lifecycle order.
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message);
        } else {
            // A second restore throws "SavedStateRegistry was already restored."
            ((SavedStateRegistryController) owner).performRestore(bundle);
        }

    }

    public void save(Bundle outBundle) {
        ((SavedStateRegistryController) owner).performSave(outBundle);
    }

    /**
     * The registry owner is stored in tts and its newly created controller in owner.
     */
    public SpeechController(SavedStateRegistryOwner registryOwner) {
        super();
        this.tts = registryOwner;
        this.owner = SavedStateRegistryController.create(registryOwner);
    }

    public SpeechController() {
    }
}
