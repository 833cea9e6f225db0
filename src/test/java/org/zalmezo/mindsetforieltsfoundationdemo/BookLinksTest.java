/*
 * Checks how BookViewActivity handles links tapped in its page, its audio control bar and its
 * speech check. Each test starts the viewer with lesson0's Intent, made by tapping the first
 * main-menu row. tap passes a link to the page's WebViewClient and runs the queued work. The
 * assertions read the started Intents, toasts, views and playState.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {
    /**
     * The query the viewer appends to the web links it opens; its medium value depends on
     * classTitle.
     */
    static final String CAMPAIGN = "utm_source=android&utm_medium=MindsetforIELTSFoundation&utm_campaign=android_application&utm_version=1";

    @Before
    public void clipsLastTenSeconds() {
        // Every clip the shadow player opens reports 10000 ms, which the time and progress checks
        // rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** A link tapped in the page: the page's WebViewClient hands it on. */
    static boolean tap(BookViewActivity book, String link) {
        boolean handled = shadowOf(book.contentView).getWebViewClient().shouldOverrideUrlLoading(book.contentView, link);
        ShadowLooper.idleMainLooper();
        // true means the app handled the link itself; false leaves the WebView to load it.
        return handled;
    }

    static int icon(BookViewActivity book) {
        return shadowOf(((ImageView) book.playButton).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundLinkPlaysTheClipWithItsControlBar() {
        ActivityController<BookViewActivity> controller = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup();
        BookViewActivity book = controller.get();
        assertTrue(tap(book, "zalmezo://play/u1track1.mp3"));
        assertEquals(View.VISIBLE, book.controlBar.getVisibility());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(book));
        ShadowLooper.idleMainLooper(2550, TimeUnit.MILLISECONDS);
        // Ticks come every 100 ms, and the last one by 2550 ms sees 2500 of 10000 ms, so the bar
        // shows 25 and the label 0:02 / 0:10.
        assertEquals(25, book.seekBar.getProgress());
        assertEquals("0:02 / 0:10", book.timeText.getText().toString());

        book.playButton.performClick();
        // The play button toggles between state 2, paused with the play icon, and state 1,
        // playing.
        assertEquals(2, book.playState);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(book));
        book.playButton.performClick();
        assertEquals(1, book.playState);

        book.findViewById(R.id.btnPrev).performClick();
        assertEquals(3, book.playState);
        // btnPrev stops playback, sets state 3 and hides the bar.
        assertEquals(View.INVISIBLE, book.controlBar.getVisibility());

        tap(book, "zalmezo://play/u1track1.mp3");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // Letting the 10 s clip run past its end also leaves state 3.
        assertEquals(3, book.playState);

        tap(book, "zalmezo://play/u1track1.mp3");
        controller.pause();
        // Pausing the activity pauses the clip.
        assertEquals(2, book.playState);
        assertFalse(book.mediaPlayer.isPlaying());
    }

    @Test
    public void lettingGoOfTheSeekBarSeeksToThatShareOfTheWholeSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125400, 0));
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        tap(book, "zalmezo://play/u1track1.mp3");
        book.seekBar.setProgress(50);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(book.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(book.seekBar);
        listener.onStopTrackingTouch(book.seekBar);
        ShadowLooper.idleMainLooper();
        // The seek works in whole seconds: 125400 ms is 125 s, half of that truncates to 62 s, so
        // the position is 62000 rather than 62700.
        assertEquals(62000, book.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void pageAndPictureLinksShowInTheOverlay() {
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        tap(book, "zalmezo://play/note1.htm");
        assertEquals(View.VISIBLE, book.overlay.getVisibility());
        // Page links load the Classroom asset into mediaView inside the overlay; the hide button
        // then removes the overlay.
        assertEquals("file:///android_asset/Classroom/note1.htm", shadowOf(book.mediaView).getLastLoadedUrl());
        book.findViewById(R.id.btnMediaHide).performClick();
        assertEquals(View.GONE, book.overlay.getVisibility());
        tap(book, "zalmezo://play/picture1.jpg");
        assertEquals(View.VISIBLE, book.overlay.getVisibility());
        // Picture links are wrapped in generated HTML that draws the image 310 px wide at the top
        // left.
        assertTrue(shadowOf(book.mediaView).getLastLoadDataWithBaseURL().data.contains("<img src=\"picture1.jpg\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px; width: 310px;\" />"));
    }

    @Test
    public void cardAndDialogueLinksOpenTheirScreens() {
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        book.showItem(1);
        tap(book, "zalmezo://play/cards1.m3x");
        Intent cards = shadowOf(book).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("cards1.m3x", cards.getStringExtra("param"));
        assertEquals(0, cards.getIntExtra("SelectedLesson", -1));
        // showItem(1) picks page 1, which is sent as SelectedPart together with the starting
        // lesson and the bare file name.
        assertEquals(1, cards.getIntExtra("SelectedPart", -1));
        tap(book, "zalmezo://play/dialog1.txt");
        Intent dialogue = shadowOf(book).getNextStartedActivity();
        assertEquals(ConvActivity.class.getName(), dialogue.getComponent().getClassName());
        assertEquals("dialog1.txt", dialogue.getStringExtra("param"));
        assertEquals(1, dialogue.getIntExtra("SelectedPart", -1));
    }

    @Test
    public void videoNeedsANetworkAndOtherFilesShowTheirNotices() {
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        tap(book, "zalmezo://play/intro.mp4");
        // A video link opens the web viewer with the file as the media parameter, followed by the
        // campaign query.
        assertEquals("http://www.academy.example/Viewer/?media=intro.mp4&" + CAMPAIGN, shadowOf(book).getNextStartedActivity().getDataString());
        shadowOf((ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(book, "zalmezo://play/intro.wmv");
        assertNull(shadowOf(book).getNextStartedActivity());
        // With no active network, the video link starts nothing and shows the connection notice
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در اتصال به اینترنت"));
        tap(book, "zalmezo://play/words.m3u");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("پخش و مقایسه فایل صوتی"));
        assertTrue(tap(book, "zalmezo://download/sheet.pdf"));
        // Playlists and PDF downloads are not opened; each only shows its notice, and the download
        // link still counts as handled.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دانلود فایلهای PDF"));
    }

    @Test
    public void webLinksOpenOutsideAndOthersLoadInThePage() {
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        assertTrue(tap(book, "http://www.Academy.example/Reading"));
        // A link to this site is lower-cased whole, path included, and gets a trailing slash
        // before the campaign query.
        assertEquals("http://www.academy.example/reading/?" + CAMPAIGN, shadowOf(book).getNextStartedActivity().getDataString());
        assertTrue(tap(book, "https://dictionary.example/Good"));
        // A link to another host opens outside unchanged, case and all, with no campaign query.
        assertEquals("https://dictionary.example/Good", shadowOf(book).getNextStartedActivity().getDataString());
        assertFalse(tap(book, "file:///android_asset/Classroom/reading1.htm"));
        assertFalse(tap(book, "zalmezo://unknown/x"));
        assertTrue(tap(book, "zalmezo://go/nextpage"));
        // Asset pages and unknown app links return false and load in the page; the next-page link
        // is handled without starting anything.
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    static Intent spoken(String... results) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results)));
    }

    @Test
    public void pronunciationCheckShowsTheMatchAtTheTopUntilClosed() {
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        tap(book, "zalmezo://go/pronunciation/td_good_morning2_uk.mp3");
        // The target text comes from the clip name: td_good_morning2_uk.mp3 gives good morning,
        // and td_room_4_us.mp3 below gives room 4.
        assertEquals("good morning", book.spokenTarget);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // Speech recognition is requested with request code 2, the code the later onActivityResult
        // call uses.
        assertEquals(2, asked.requestCode);

        shadowOf(book).receiveResult(asked.intent, Activity.RESULT_OK, spoken("Good-Morning"));
        ShadowLooper.idleMainLooper();
        ViewGroup content = book.findViewById(android.R.id.content);
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertTrue(bar instanceof Snackbar.SnackbarLayout);
        SnackbarContentLayout layout = (SnackbarContentLayout) ((ViewGroup) bar).getChildAt(0);
        assertEquals("Good-Morning\n[تطابق کامل]", layout.getMessageView().getText().toString());
        // The best result is shown with its match tag in a Snackbar pinned to the top of the
        // content view.
        assertEquals(android.view.Gravity.TOP, ((android.widget.FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        layout.getActionView().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The Snackbar's action closes it, and after its exit animation it is gone from the
        // content view.
        assertEquals(-1, content.indexOfChild(bar));

        book.onActivityResult(2, Activity.RESULT_OK, spoken());
        // An empty result list shows the unsupported notice.
        assertEquals(book.getString(R.string.NotSupportedSpeechRecognition), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(book, "zalmezo://go/pronunciation/td_room_4_us.mp3");
        assertEquals("room 4", book.spokenTarget);
        // With activity checking on, no app resolves the recognizer Intent, so the same notice
        // shows and the target is still set.
        assertEquals(book.getString(R.string.NotSupportedSpeechRecognition), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchAndCampaignRules() {
        // The first pair differs only in case, apostrophes and hyphens and ends with one tag; the
        // second pair differs in a word and ends with another.
        assertTrue(BookViewActivity.matchAnswer("it's a Good-day", "Its a good day").endsWith("[\u062a\u0637\u0627\u0628\u0642 \u06a9\u0627\u0645\u0644]</font></small>"));
        assertTrue(BookViewActivity.matchAnswer("good night", "good day").endsWith("[\u0639\u062f\u0645 \u062a\u0637\u0627\u0628\u0642]</font></small>"));
        // A null spoken answer gets a tag that shares its first word with the second pair's tag.
        assertTrue(BookViewActivity.matchAnswer(null, "good day").contains("\u0639\u062f\u0645"));
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson0()).setup().get();
        assertEquals("http://a.example/p?x=1&" + CAMPAIGN, book.addCampaignParams("http://a.example/p?x=1"));
        assertEquals("http://a.example/p/?" + CAMPAIGN, book.addCampaignParams("http://a.example/p"));
        // A URL with a query gets &, a bare path gets /?, and a trailing slash gets only ?.
        assertEquals("http://a.example/?" + CAMPAIGN, book.addCampaignParams("http://a.example/"));
        book.classTitle = null;
        // Without classTitle, the medium falls back to elearning.
        assertTrue(book.addCampaignParams("http://a.example/").contains("utm_medium=elearning&"));
    }

    static Intent lesson0() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row click goes through ItemClickListener, so the captured Intent carries the first
        // lesson group and lesson 0.
        main.list.performItemClick(null, 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }
}
