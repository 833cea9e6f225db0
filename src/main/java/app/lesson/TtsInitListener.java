/*
 * Receives the text-to-speech engine's start-up result and, only on success, marks the controller
 * ready and sets the speech rate to 0.8. On failure ready is left as it was.
 */
package app.lesson;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechController speechController;

    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            speechController.ready = true;
            ((TextToSpeech) speechController.tts).setSpeechRate(0.8F);
        }

    }

    public TtsInitListener(SpeechController speechController) {
        super();
        this.speechController = speechController;
    }
}
