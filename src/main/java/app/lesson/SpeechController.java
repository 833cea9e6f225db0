package app.lesson;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.savedstate.Recreator;

import java.util.Locale;
import java.util.Map;

import org.zalmezo.mindsetforieltsfoundationdemo.SpeechActivity;

/**
 * tts and owner are untyped. speak2 and stop2 cast them to TextToSpeech and SpeechActivity, while
 * attach, restore and save cast them to the f0 types set by the one-argument constructor. Both
 * uses share the ready flag.
 */
public final class SpeechController {
    public boolean ready;
    public Object tts;
    public Object owner;

    public final void speak2(String text, Locale locale) {
        if (ready) {
            try {
                int temp = ((TextToSpeech) tts).setLanguage(locale);

                Locale val;
                // fall back to the other English variant, then to plain English
                if (temp == -1 || temp == -2) {
                    fallback:
                    {
                        val = Locale.US;
                        if (locale.equals(val)) {
                            val = Locale.UK;
                        }

                        temp = ((TextToSpeech) tts).setLanguage(val);
                        if (temp != -1 && temp != -2) {
                            break fallback;
                        }

                        temp = ((TextToSpeech) tts).setLanguage(Locale.ENGLISH);
                        if (temp == -1 || temp == -2) {
                            SpeechActivity activity = (SpeechActivity) owner;
                            Toast.makeText(activity, activity.getResources().getText(2131820716), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // The utterance id is this instance's hash code, so it is the same for every call.
                String speakId = ((Object) this).hashCode() + "";
                ((TextToSpeech) this.tts).speak(text, TextToSpeech.QUEUE_FLUSH, null, speakId);

            } catch (Exception e) {
                Toast.makeText((SpeechActivity) owner, (CharSequence) (((SpeechActivity) owner).getResources().getText(2131820716) + "\n" + e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void stop2() {
        // Does nothing unless tts exists, the engine is ready and it is speaking.
        if (tts != null && ready && ((TextToSpeech) tts).isSpeaking()) {
            ((TextToSpeech) tts).stop();
        }
    }

    /**
     * Must run while the lifecycle is still INITIALIZED and only once per registry, or it throws.
     * It sets ready so restore does not attach a second time.
     */
    public void attach() {
        f0.e_2 host = (f0.e_2) this.tts;
        androidx.lifecycle.t_2 lifecycle = host.e();

        androidx.lifecycle.m_2 state = lifecycle.c;
        if (state != androidx.lifecycle.m_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.a(new Recreator(host));
            f0.d_2 registry = (f0.d_2) owner;
            if (registry.a) {
                throw new IllegalStateException("SavedStateRegistry was already attached.");
            } else {
                lifecycle.a(new f0.a_2(registry));
                registry.a = true;
                this.ready = true;
            }
        }
    }

    /**
     * Attaches first if needed. It must then run before STARTED and only once per registry. A null
     * bundle restores nothing but still marks the registry restored.
     */
    public void restore(Bundle bundle) {
        boolean temp = this.ready;
        if (!temp) {
            attach();
        }
        androidx.lifecycle.t_2 lifecycle = ((f0.e_2) tts).e();
        if (lifecycle.c.compareTo(androidx.lifecycle.m_2.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + lifecycle.c;
            throw new IllegalStateException(message);
        } else if (!((f0.d_2) owner).a) {
            throw new IllegalStateException("You must call performAttach() before calling performRestore(Bundle).");
        } else if (((f0.d_2) owner).b_2) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        } else {
            f0.d_2 registry = (f0.d_2) owner;
            Bundle restored;
            if (bundle != null) {
                restored = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            } else {
                restored = null;
            }

            registry.e = restored;
            ((f0.d_2) owner).b_2 = true;
        }

    }

    /**
     * Previously restored bundles are copied first, so a provider with the same key replaces its
     * entry. When nothing is collected, outBundle is left untouched.
     */
    public void save(Bundle outBundle) {
        f0.d_2 registry = (f0.d_2) owner;
        Bundle components = new Bundle();
        Bundle restored = (Bundle) registry.e;
        if (restored != null) {
            components.putAll(restored);
        }

        m.f providers = (m.f) registry.d_3;
        m.d_2 iterator = new m.d_2(providers);
        providers.c.put(iterator, Boolean.FALSE);

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            f0.c_2 provider = (f0.c_2) entry.getValue();
            Bundle bundle = provider.a();
            components.putBundle(key, bundle);
        }

        if (!components.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
        }
    }

    public SpeechController(f0.e_2 registryOwner) {
        super();
        this.tts = registryOwner;
        this.owner = new f0.d_2();
    }

    /**
     * Leaves tts and owner null. ready stays false, so speak2 and stop2 do nothing.
     */
    public SpeechController() {
    }
}
