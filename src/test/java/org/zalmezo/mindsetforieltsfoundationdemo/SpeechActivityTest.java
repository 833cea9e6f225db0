/*
 * Tests SpeechActivity's text-to-speech and speech recognition under Robolectric. The engine sits
 * in speech.ttsHolder.tts, which some tests replace with a Mockito mock to control what
 * setLanguage and speak return or to count stop calls. With the shadowed engine,
 * ShadowTextToSpeech language availability decides the fallback path. Text is entered through the
 * edit box and spoken with the speak button; spoken clears the shadow's last text first, so null
 * means nothing was spoken.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    /**
     * The toast expected when no English variant can be set on the engine.
     */
    static final String NO_ENGLISH = "زبان انگلیسی برای تبدیل متن به گفتار در دسترس نیست.";

    /** Opened as the drawer's navSpeech item opens it. */
    static ActivityController<SpeechActivity> open() {
        return Robolectric.buildActivity(SpeechActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpeechActivity.class)).setup();
    }

    static TextToSpeech ready(SpeechActivity speech) {
        TextToSpeech tts = (TextToSpeech) speech.ttsHolder.tts;
        // The init callback is fired by hand; until it reports SUCCESS the activity speaks
        // nothing.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static void say(SpeechActivity speech, String text) {
        ((EditText) speech.findViewById(R.id.editTextTTSWord)).setText(text);
        speech.findViewById(R.id.btnSpeechTTS).performClick();
    }

    /** Says the text and returns what the engine was given. */
    static String spoken(SpeechActivity speech, String text) {
        shadowOf((TextToSpeech) speech.ttsHolder.tts).clearLastSpokenText();
        say(speech, text);
        return shadowOf((TextToSpeech) speech.ttsHolder.tts).getLastSpokenText();
    }

    @Test
    public void speakButtonSpeaksTheWordSlowlyInTheChosenEnglishOnceReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeechActivity speech = open().get();
        assertNull(spoken(speech, "apple"));
        TextToSpeech tts = ready(speech);
        // The rate of 80 is read from the engine's stored parameter bundle, since the shadow has
        // no getter for it.
        assertEquals(80, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate"));
        assertEquals("apple", spoken(speech, "apple"));
        // US is the default choice until the UK radio button is checked.
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());

        ((RadioButton) speech.findViewById(R.id.radioUK)).setChecked(true);
        assertEquals("bread", spoken(speech, "bread"));
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void languageFallsBackToTheOtherVariantThenEnglishElseTellsTheUser() {
        // No language is registered as available, so every fallback fails, nothing is spoken and
        // the toast appears.
        SpeechActivity speech = open().get();
        ready(speech);
        assertNull(spoken(speech, "apple"));
        assertEquals(NO_ENGLISH, ShadowToast.getTextOfLatestToast());

        TextToSpeech engine = mock(TextToSpeech.class);
        speech.ttsHolder.tts = engine;
        // US returns LANG_NOT_SUPPORTED, so UK is tried next before speaking.
        when(engine.setLanguage(Locale.US)).thenReturn(TextToSpeech.LANG_NOT_SUPPORTED);
        say(speech, "milk");
        InOrder order = inOrder(engine);
        order.verify(engine).setLanguage(Locale.US);
        order.verify(engine).setLanguage(Locale.UK);
        order.verify(engine).speak(eq("milk"), eq(TextToSpeech.QUEUE_FLUSH), any(), anyString());

        ((RadioButton) speech.findViewById(R.id.radioUK)).setChecked(true);
        // UK reports missing data and the earlier US stub still fails, so Locale.ENGLISH is tried
        // last. The mock's default 0 for ENGLISH equals LANG_AVAILABLE, so speaking goes ahead.
        when(engine.setLanguage(Locale.UK)).thenReturn(TextToSpeech.LANG_MISSING_DATA);
        say(speech, "cheese");
        order.verify(engine).setLanguage(Locale.UK);
        order.verify(engine).setLanguage(Locale.US);
        order.verify(engine).setLanguage(Locale.ENGLISH);
        order.verify(engine).speak(eq("cheese"), eq(TextToSpeech.QUEUE_FLUSH), any(), anyString());

        // A failing speak call shows the no-English toast with the exception message on the next
        // line.
        when(engine.speak(any(CharSequence.class), anyInt(), any(), any())).thenThrow(new IllegalStateException("engine gone"));
        say(speech, "milk");
        assertEquals(NO_ENGLISH + "\nengine gone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spokenTextRules() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        SpeechActivity speech = open().get();
        ready(speech);
        // Worked examples of the text rewriting. The first word and its comma move to the end, and
        // / & * become words. A standalone "a" becomes "a." after "and" or at the start but stays
        // after "banana", and whitespace-only input speaks nothing.
        assertEquals(" up, down give", spoken(speech, " give, up, down "));
        assertEquals("either slash or rock and roll 2 star 3", spoken(speech, "either/or rock&roll 2*3"));
        assertEquals("a. cat and a. dog", spoken(speech, "a cat and a dog"));
        assertEquals("banana a dog", spoken(speech, "banana a dog"));
        assertNull(spoken(speech, "   "));
    }

    @Test
    public void newPressAndPauseStopTheSpeechAndLeavingShutsTheEngineDown() {
        ActivityController<SpeechActivity> controller = open();
        SpeechActivity speech = controller.get();
        TextToSpeech real = ready(speech);
        TextToSpeech engine = mock(TextToSpeech.class);
        when(engine.isSpeaking()).thenReturn(true);
        speech.ttsHolder.tts = engine;
        // Even empty input stops an engine that reports it is speaking; pausing stops it a second
        // time.
        say(speech, "");
        verify(engine).stop();
        controller.pause();
        verify(engine, times(2)).stop();

        // The real engine is put back so the shadow can show that leaving stops it, shuts it down
        // and clears the holder.
        speech.ttsHolder.tts = real;
        controller.stop().destroy();
        assertTrue(shadowOf(real).isStopped() && shadowOf(real).isShutdown());
        assertNull(speech.ttsHolder.tts);
    }

    @Test
    public void recogniserResultsAreListedNumberedAndFailuresClearTheList() {
        SpeechActivity speech = open().get();
        TextView body = speech.findViewById(R.id.textBody);
        speech.findViewById(R.id.btnSpeechReconize).performClick();
        IntentForResult asked = shadowOf(speech).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The activity asks for recognition with request code 1, which the results below answer.
        assertEquals(1, asked.requestCode);

        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("apple", "a pal")));
        shadowOf(speech).receiveResult(asked.intent, Activity.RESULT_OK, data);
        assertEquals("1. apple \n2. a pal \n", body.getText().toString());

        // An empty result list, a missing results extra and a cancelled result each clear the body
        // and show a toast. That makes three toasts, so the successful result showed none.
        Intent[] failures = {new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()), new Intent(), data};
        for (Intent failure : failures) {
            body.setText("1. old \n");
            shadowOf(speech).receiveResult(asked.intent, failure == data ? Activity.RESULT_CANCELED : Activity.RESULT_OK, failure);
            assertEquals("", body.getText().toString());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("صدای شما تشخیص داده نشد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes startActivity fail when nothing resolves the recognizer
        // intent, and the activity then shows the unsupported-device toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        speech.findViewById(R.id.btnSpeechReconize).performClick();
        assertEquals("دستگاه شما از تشخیص گفتار پشتیبانی نمی کند.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksTwiceWithinEightSeconds() {
        SpeechActivity speech = open().get();
        speech.onBackPressed();
        assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        // Seven seconds is still inside the eight-second window. Two more seconds end it and reset
        // firstBackPress, so two presses are needed again to finish.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(speech.firstBackPress || speech.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(speech.firstBackPress);

        speech.onBackPressed();
        speech.onBackPressed();
        assertTrue(speech.isFinishing());
    }
}
