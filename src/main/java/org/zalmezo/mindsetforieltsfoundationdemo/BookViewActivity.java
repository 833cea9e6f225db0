/*
 * Displays one lesson as a sequence of pages held in three parallel lists taken from the launching
 * Intent, rendering each page into a WebView from asset files, with a second WebView in an overlay
 * and a MediaPlayer with a control bar for audio. A page is an image with clickable buttons laid
 * out by a file beside it, a plain HTML asset, a generated help page or a generated progress
 * report. buildButton writes button links in the app's custom scheme, and handleUrl parses those
 * paths, dispatching by file extension to the player, the overlay, other activities, the browser
 * or speech recognition. The fields are public, and each listener built in onCreate receives this
 * activity, so onCreate must run before any of these paths touch the player, handler or views.
 * Back presses close the overlay first, then stop playback, and only then need a second press to
 * leave.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import listeners.ActionClickListener;
import listeners.ClassroomListener;


import tasks.PlaybackTicker;

import app.emoji.DateFormatter;

import app.lesson.ToastCountdownTimer;
import app.lesson.BookViewClickListener;
import app.lesson.MediaCompletionListener;
import app.lesson.MediaPreparedListener;
import app.lesson.BookSeekBarListener;
import app.lesson.PageNumberAdapter;
import app.lesson.QuestionStore;
import app.lesson.RecyclerTouchListener;
import app.lesson.BookWebViewClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import androidx.appcompat.app.AppCompatActivity;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity that renders a lesson's pages and plays their media; its state lives in public fields
 * shared with the listener objects it creates.
 */
public class BookViewActivity extends AppCompatActivity {

    /**
     * Zero, used as the first page shown at start, the seek bar's reset position and the adapter's
     * initial selection, and passed to QuestionStore when the report is built.
     */
    public static final int INITIAL_VALUE = 0;
    public RecyclerView pageList;
    /**
     * codes, titles and values are parallel lists indexed by page: codes holds the page kind such
     * as "<bookviewer>", values its asset name or cell text, titles its label; onCreate removes
     * entries from all three together so the indexes stay aligned.
     */
    public ArrayList<String> codes;
    public ArrayList<String> titles;
    public ArrayList<String> values;
    public ConstraintLayout controlBar;
    public ImageButton playButton;
    public SeekBar seekBar;
    public TextView timeText;
    public WebView contentView;
    /**
     * Second WebView, inside the overlay, used by showClassroomFile for files opened from buttons;
     * resizeMedia sets its height.
     */
    public WebView mediaView;
    public ConstraintLayout overlay;
    /**
     * Playback state. stopPlayback and a failed preparePlayer set 3; onPause pauses the player
     * only in state 1 and then sets 2; startProgressUpdates schedules ticks only in state 1.
     * showItem and onBackPressed skip stopping when the value is already 3.
     */
    public int playState = 3;
    /**
     * Created in onCreate; the audio branch of handleUrl and stopPlayback call it directly, so
     * neither may run before onCreate.
     */
    public MediaPlayer mediaPlayer = null;
    public Handler handler = null;
    /**
     * Started by the first back press in handleBackPress and cancelled by the second.
     */
    public ToastCountdownTimer exitTimer = null;
    public boolean firstBackPress = true;
    /**
     * Audio file name relative to the Classroom asset folder, set by the play branch of handleUrl
     * just before preparePlayer opens it.
     */
    public String audioFile = "";
    public String classTitle = "";
    /**
     * Value of the "<wordlistviewer>" entry taken in onCreate; stays empty when the lesson has
     * none.
     */
    public String wordListFile = "";
    /**
     * Lesson index from the "SelectedLesson" extra, -1 when absent; partIndex is the page last
     * shown by showItem. Both are forwarded to the album and conversation activities, and a
     * non-negative lessonIndex lets the last page record a visited timestamp.
     */
    public int lessonIndex = -1;
    public int partIndex = -1;
    /**
     * Request code for the speech recognizer; onActivityResult shows the comparison only when a
     * result carries this code.
     */
    public final int speechRequestCode = 0x0002;
    /**
     * Expected phrase derived from a pronunciation link in handleUrl and compared with the
     * recognizer's first result in onActivityResult.
     */
    public String spokenTarget = "";
    public static boolean handleUrl(BookViewActivity bookViewActivity, String link) {
        if (link.contains("https://")) {
            bookViewActivity.openUrl(link, false);
            return true;
        } else if (link.contains("http://")) {
            bookViewActivity.openUrl(link.toLowerCase(), true);
            return true;
        } else if (link.contains("zalmezo://")) {
            // Everything after the first occurrence of the custom scheme prefix is the path to
            // dispatch; an empty path skips every branch and reaches the final return true with no
            // action.
            String prefixRemovedAddress = link.substring(link.indexOf("zalmezo://") + "zalmezo://".length());

            if (prefixRemovedAddress != null && !prefixRemovedAddress.equals("")) {
                if (prefixRemovedAddress.startsWith("go/nextpage")) {
                } else if (prefixRemovedAddress.startsWith("go/pronunciation/")) {
                    // Drops the 17-character pronunciation prefix and removes every slash and
                    // backslash, leaving a bare file name.
                    String secondLevelAddress = prefixRemovedAddress.substring(17).replace("\\", "").replace("/", "");
                    try {
                        // The target phrase is the file name with the accent suffix, the "td_"
                        // marker and the digits 0 to 3 removed and underscores turned into spaces.
                        // "td_good_morning2_uk.mp3" becomes "td_good_morning2", then
                        // "good_morning2", then "good_morning", then "good morning". Digits 4 to 9
                        // are kept.
                        bookViewActivity.spokenTarget = secondLevelAddress.replace("_uk.mp3", "").replace("_us.mp3", "").replace("td_", "").replace("0", "")
                                .replace("1", "").replace("2", "").replace("3", "").replace("_", " ").trim();
                        // Asks for a single free-form English result; the answer comes back in
                        // onActivityResult under speechRequestCode.
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, bookViewActivity.getPackageName());
                        bookViewActivity.startActivityForResult(intent, bookViewActivity.speechRequestCode);
                    } catch (Exception exception) {
                        // startActivityForResult throws when no installed activity handles the
                        // recognizer intent; the catch shows the not-supported message instead.
                        Toast.makeText(bookViewActivity.getBaseContext(), bookViewActivity.getResources().getText(R.string.NotSupportedSpeechRecognition), Toast.LENGTH_SHORT).show();
                    }
                } else if (prefixRemovedAddress.startsWith("download/")) {
                    String fileAddress = prefixRemovedAddress.substring(9).replace("\\", "").replace("/", "");
                    // No download happens; the link only shows a fixed long message centred on
                    // screen.
                    Toast toast = Toast.makeText(bookViewActivity.getBaseContext(), "\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc PDF \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return true;
                } else if (prefixRemovedAddress.startsWith("play/")) {
                    // The play path is reduced to a bare file name and dispatched on its
                    // extension; an unknown extension does nothing and still returns true.
                    String btnAddress = prefixRemovedAddress.substring(5).replace("\\", "").replace("/", "");

                    if (btnAddress.endsWith(".mp3")) {
                        // The shared player is stopped if needed and reset to the idle state,
                        // because MediaPlayer accepts setDataSource, called in preparePlayer, only
                        // when idle.
                        if (bookViewActivity.mediaPlayer.isPlaying()) {
                            bookViewActivity.mediaPlayer.stop();
                        }
                        bookViewActivity.mediaPlayer.reset();
                        bookViewActivity.audioFile = btnAddress;
                        bookViewActivity.preparePlayer();

                    } else if (btnAddress.endsWith(".wmv") || btnAddress.endsWith(".mp4")) {
                        // A video opens in the browser through a fixed viewer address with the
                        // file name and campaign parameters appended, but only when the active
                        // network reports connected; a null network, a disconnected one or an
                        // exception during the check all fall through to the message below.
                        String linkAddress = "http://www.academy.example/Viewer/?media=";
                        boolean hasInternet;
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) bookViewActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo == null) {
                                hasInternet = false;
                            } else {
                                hasInternet = activeNetworkInfo.isConnected();
                            }
                            if (hasInternet) {
                                bookViewActivity.openUrl(linkAddress + btnAddress, true);
                                return true;
                            }
                        } catch (Exception e) {
                            hasInternet = false;
                        }
                        Toast toast = Toast.makeText(bookViewActivity.getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\n\u067e\u062e\u0634 \u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc \u062f\u0631 \u0646\u0633\u062e\u0647 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f \u0641\u0642\u0637 \u0628\u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (btnAddress.endsWith(".htm") || btnAddress.endsWith(".jpg")) {
                        // HTML and JPEG files open in the overlay instead of replacing the current
                        // page.
                        bookViewActivity.showClassroomFile(btnAddress);

                    } else if (btnAddress.endsWith(".m3u")) {
                        // .m3u links are not played; they only show a fixed long message.
                        Toast toast = Toast.makeText(bookViewActivity.getBaseContext(), "\u067e\u062e\u0634 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062a\u0644\u0641\u0638 \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (btnAddress.endsWith(".m3x")) {
                        // Album files open AlbumActivity with the file name under "param" and the
                        // current lesson and part indexes as extras.
                        String folder = "Classroom/";
                        int pos1 = btnAddress.lastIndexOf(folder);
                        if (pos1 > 0) {
                            btnAddress = btnAddress.substring(pos1);
                        }
                        Intent intent = new Intent(bookViewActivity, AlbumActivity.class);
                        intent.putExtra("param", btnAddress);
                        intent.putExtra("SelectedLesson", bookViewActivity.lessonIndex);
                        intent.putExtra("SelectedPart", bookViewActivity.partIndex);
                        bookViewActivity.startActivity(intent);

                    } else if (btnAddress.endsWith(".txt")) {
                        // Same hand-off as the album case, but to ConvActivity.
                        String folder = "Classroom/";
                        int pos1 = btnAddress.lastIndexOf(folder);
                        if (pos1 > 0) {
                            btnAddress = btnAddress.substring(pos1);
                        }
                        Intent intent = new Intent(bookViewActivity, ConvActivity.class);
                        intent.putExtra("param", btnAddress);
                        intent.putExtra("SelectedLesson", bookViewActivity.lessonIndex);
                        intent.putExtra("SelectedPart", bookViewActivity.partIndex);
                        bookViewActivity.startActivity(intent);
                    }

                } else {
                    // A custom-scheme path whose first segment matches none of the branches
                    // returns false.
                    return false;
                }
            }
            return true;
        } else {
            // Links carrying none of the three prefixes are not handled here.
            return false;
        }
    }

    /**
     * Compares the recognizer's text with the target after lowercasing both and removing hyphens,
     * slashes, commas, apostrophes and spaces, so "Good-morning" and "good morning" both become
     * "goodmorning" and match. Returns the spoken text followed by an HTML line with one coloured
     * label for a match or a different one otherwise; onActivityResult renders it through
     * Html.fromHtml. A null argument throws inside the try and gives the mismatch label.
     */
    public static String matchAnswer(String spokenText, String target) {
        try {
            String sRec = spokenText.toLowerCase().replace("-", "").replace("/", "").replace(",", "").replace("'", "").replace(" ", "");
            String sClass = target.toLowerCase().replace("-", "").replace("/", "").replace(",", "").replace("'", "").replace(" ", "");
            if (sClass.equals(sRec)) {
                return spokenText.concat("<br><small><font color='#81C784'>[\u062a\u0637\u0627\u0628\u0642 \u06a9\u0627\u0645\u0644]</font></small>");
            }
        } catch (Exception ignored) {
        }
        return spokenText + "<br><small><font color='#FF8A65'>[\u0639\u062f\u0645 \u062a\u0637\u0627\u0628\u0642]</font></small>";
    }
    /**
     * Turns one record of a .med layout file into an absolutely positioned HTML link around an
     * icon, or returns an empty string for any marker other than the five button kinds. marker
     * picks the icon, btnAddress names the file the button opens, values holds x and y in
     * source-image pixels, ratio scales those pixels to page units and w is the source image
     * width. The href is the custom scheme, then "play/", then the address, which is the form
     * handleUrl's play branch parses.
     */
    public static String buildButton(String marker, String btnAddress, String[] values, float ratio, int w) {
        String template = "";
        String href = "";
        if (marker.equals("<soundbutton>") || marker.equals("<pixbutton>") || marker.equals("<videobutton>")
                || marker.equals("<conversationbutton>") || marker.equals("<htmbutton>")) {
            if (marker.equals("<soundbutton>")) {
                template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "soundbutton");
                href = "play/" + btnAddress;
            } else if (marker.equals("<videobutton>")) {
                template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "videobutton");
                href = "play/" + btnAddress;
            } else if (marker.equals("<conversationbutton>")) {
                template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "convbutton");
                href = "play/" + btnAddress;
            } else {
                // Picture and HTML buttons may carry a label after a semicolon: the text before it
                // becomes the address and the label chooses the icon through keyword tests taken
                // in order, the first match winning. Without a semicolon the plain picture icon is
                // used.
                int m = btnAddress.indexOf(';');
                if (m < 0) {
                    template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "pixbutton");
                    href = "play/" + btnAddress;
                } else {
                    String btnName = "";
                    String[] parts = btnAddress.split(";");
                    btnName = parts[1];
                    btnAddress = parts[0];
                    if (btnName.contains("\u0635\u0641\u062d\u0647") && btnName.contains("\u0642\u0628\u0644")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "backbutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0645\u0634\u0627\u0647\u062f\u0647") && btnName.contains("\u06a9\u0627\u0631\u062a")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "cardbutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0645\u0634\u0627\u0647\u062f\u0647") && btnName.contains("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "descbutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0645\u062a\u0646") && btnName.contains("\u0635\u0648\u062a\u06cc")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "lyricsbutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0645\u0634\u0627\u0647\u062f\u0647") && btnName.contains("\u062a\u0645\u0631\u06cc\u0646\u0627\u062a")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "qubutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0631\u0627\u0647\u0646\u0645\u0627") && marker.equals("<htmbutton>")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "descbutton");
                        href = "play/" + btnAddress;
                    } else if (btnName.contains("\u0631\u0627\u0647\u0646\u0645\u0627")) {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "helpbutton");
                        href = "play/" + btnAddress;
                    } else {
                        template = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>".replace("MyHtmlMedImage", "pixbutton");
                        href = "play/" + btnAddress;
                    }
                }
            }
            // values[0] and values[1] must parse as integers; a parse error or a short array
            // propagates to readButtons. x is clamped so a 48-pixel icon stays inside the image's
            // right edge, and both coordinates are raised to at least 1; y has no lower-edge
            // clamp.
            int x = Integer.parseInt(values[0]);
            int y = Integer.parseInt(values[1]);
            if (x < 1) {
                x = 1;
            }
            if (x >= w - 48) {
                x = w - 48 - 1;
            }
            if (y < 1) {
                y = 1;
            }
            // Image pixels become page units through ratio. Example: a 720-pixel image shown 360
            // units wide gives ratio 0.5; a button at x = 700 is past 720 - 48 = 672, becomes 671,
            // and lands at left 335 with a 24-unit icon, while y = 0 becomes 1 and gives top 0.
            int pix = (int) (48 * ratio);
            int left = (int) (x * ratio);
            int top = (int) (y * ratio);
            return template.replace("MyHtmlMedWidthpx", String.valueOf(pix)).replace("MyHtmlMedHeightpx", String.valueOf(pix))
                    .replace("MyHtmlMedLeft", String.valueOf(left)).replace("MyHtmlMedTop", String.valueOf(top)).replace("MyHtmlMedHref", "zalmezo://" + href);
        } else {
            return "";
        }
    }
    /**
     * Opens an HTML document through the start of body, declaring UTF-8 and linking a stylesheet
     * by relative path; the base URL passed to loadDataWithBaseURL decides where that stylesheet
     * is found, and both callers here use the Data/res asset folder.
     */
    public static String htmlHead() {
        String htmlHead = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta charset=\"utf-8\" /> <title>Example Academy</title>";
        htmlHead = htmlHead + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Content-Language\" content=\"fa\" />";
        htmlHead = htmlHead + "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>";
        htmlHead = htmlHead + "</head> <body> ";
        return htmlHead;
    }

    /**
     * Appends tracking parameters: source android, medium the class title with spaces removed, a
     * fixed campaign and the app's version code. A link that already has a query gains "&" plus
     * the parameters; otherwise a slash is added when missing and then "?", so a link ending
     * "/page" becomes "/page/?utm_source=android&...". A null classTitle keeps the default medium
     * and an unreadable version code becomes 0.
     */
    public String addCampaignParams(String link) {
        try {
            String cName = "elearning";
            try {
                cName = this.classTitle.replace(" ", "").trim();
            } catch (Exception exception) {
            }
            String cVer = "android_application";
            int verCode;
            try {
                verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
                verCode = 0;
            }
            String cParams = "utm_source=android&utm_medium=" + cName + "&utm_campaign=" + cVer + "&utm_version=" + verCode;
            if (link.contains("?")) {
                link = link + "&" + cParams;
            } else {
                if (!link.endsWith("/")) {
                    link = link.concat("/");
                }
                link = link + "?" + cParams;
            }
        } catch (Exception ignored) {
        }
        return link;
    }
    /**
     * Hands the link to whichever app handles ACTION_VIEW for it; any failure, such as no app for
     * the URI, is ignored without a message.
     */
    public void openUrl(String link, boolean sendCampaignParams) {
        try {
            if (sendCampaignParams) {
                link = addCampaignParams(link);
            }
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
    /**
     * Shows a classroom asset in the overlay WebView: HTML loads directly at the largest height,
     * while an image is wrapped in a page sized to fit the screen width. Either way the overlay
     * ends scrolled to the top and visible.
     */
    public void showClassroomFile(String fileName) {
        if (fileName.endsWith(".htm")) {
            resizeMedia(-1);
            mediaView.loadUrl("file:///android_asset/Classroom/" + fileName);
        } else {
            try {
                InputStream imageStream = getAssets().open("Classroom/" + fileName);
                Bitmap modalImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Padding is 10 density units, with density taken as horizontal dpi over 160, and
                // the card width is then divided by scaledDensity to get CSS units. Example: 1080
                // pixels wide at 480 dpi with scaledDensity 3 gives padding 30, card 1050 and
                // width 350; a 700 by 400 image gets ratio 0.5 and height 200, which resizeMedia
                // may raise to its minimum.
                float xInPixels = getResources().getDisplayMetrics().xdpi;
                float density = xInPixels / 160;
                int padding = Math.round(10 * density);
                int modalCardWidth = displayMetrics.widthPixels - padding;
                int newWidth = (int) (modalCardWidth / displayMetrics.scaledDensity);
                float ratio = newWidth / (float) modalImage.getWidth();
                int newHeight = (int) (ratio * modalImage.getHeight());
                resizeMedia(newHeight);

                String htmlData = "<html><body style=\"background-color: #ffffff; margin: 0px; padding: 0px; width: 100%;\">";
                htmlData = htmlData + "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">";
                htmlData = htmlData + "<img src=\"" + fileName + "\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px; width: " + newWidth + "px;\" /></div>";
                htmlData = htmlData + "</body></html>";
                mediaView.loadDataWithBaseURL("file:///android_asset/Classroom/", htmlData, "text/html", "UTF-8", null);
            } catch (Exception exception) {
                // A decode failure, such as decodeStream returning null, falls back to loading the
                // file directly at the largest height.
                resizeMedia(-1);
                mediaView.loadUrl("file:///android_asset/Classroom/" + fileName);
            }
        }
        mediaView.scrollTo(0, 0);
        overlay.setVisibility(View.VISIBLE);
    }
    /**
     * Reads a .med layout file from the Classroom assets as repeating three-line records (marker,
     * address, semicolon-separated values) and joins the HTML buildButton makes for each. Reading
     * stops at a first line shorter than two characters or at a record missing its second or third
     * line; a byte-order mark is stripped from each first line. Records with other markers, such
     * as "<background>", add nothing. An exception ends reading but keeps the buttons built so
     * far, and a missing file gives an empty string.
     */
    public String readButtons(String medAddress, float ratio, int w) {
        String source = "";
        try {
            InputStream inputStream = this.getAssets().open("Classroom/" + medAddress);
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    String firstLine = receiveString.replace(String.valueOf('\uFEFF'), "");
                    if (firstLine.length() < 2)
                    {
                        break;
                    }
                    String secondLine = bufferedReader.readLine();
                    if (secondLine == null)
                    {
                        break;
                    }
                    String values = bufferedReader.readLine();
                    if (values == null)
                    {
                        break;
                    }
                    String[] listOfValues = values.split(";");
                    String readyToHtml = buildButton(firstLine, secondLine, listOfValues, ratio, w);
                    source = source + readyToHtml;
                }
                bufferedReader.close();
                inputStream.close();
            }
        } catch (Exception ignored) {
        }
        return source;
    }
    /**
     * Shows the page at index, ignoring indexes outside the lists. It stops any playback, hides
     * the control bar and overlay, builds the page according to its kind in codes, and when the
     * page is the last one records a visited timestamp for the lesson.
     */
    public void showItem(int index) {
        if (index >= 0 && index < this.codes.size()) {
            partIndex = index;
            if (playState != 3)
            {
                stopPlayback();
            }
            controlBar.setVisibility(View.INVISIBLE);
            overlay.setVisibility(View.GONE);
            if (this.codes.get(index).equals("<bookviewer>")) {
                // For an image page the value is a base asset name: the image is "<name>.jpg" and
                // its button layout "<name>.med", both under Classroom.
                String medAddress = values.get(index) + ".med";
                String imgFileName = values.get(index);

                try {
                    InputStream imageStream = getAssets().open("Classroom/" + imgFileName + ".jpg");
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The image is shown at the screen width in CSS units, widthPixels over
                    // scaledDensity, and ratio maps source-image pixels to that width so the
                    // buttons line up with it; buttons also receive the source width for their
                    // edge clamp.
                    int newWidth = (int) (displayMetrics.widthPixels / displayMetrics.scaledDensity);
                    float ratio = newWidth / (float) bitmap.getWidth();

                    String bg = "255;255;255";
                    int r = 255;
                    int g = 255;
                    int b = 255;
                    String bgHex = "#ffffff";
                    try {
                        // The background record holds "r;g;b"; fewer than three parts keeps white.
                        // Locale.ENGLISH keeps the hex digits ASCII, so "240;248;255" gives
                        // "#f0f8ff".
                        bg = readBackground(medAddress);
                        String[] arrClr = bg.split(";");
                        if (arrClr.length > 2) {
                            r = Integer.parseInt(arrClr[0]);
                            g = Integer.parseInt(arrClr[1]);
                            b = Integer.parseInt(arrClr[2]);
                            bgHex = String.format(Locale.ENGLISH, "#%02x%02x%02x", r, g, b);
                        }
                    } catch (Exception ignored) {
                    }

                    String htmlData = "<html><body style=\"background-color: " + bgHex + "; margin: 0px; padding: 0px; width: 100%;\">";
                    htmlData = htmlData + "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">";
                    htmlData = htmlData + "<img src=\"" + imgFileName + ".jpg" + "\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px 0px 0px 0px; padding: 0px; width: " + newWidth + "px;\" />";

                    String source = readButtons(medAddress, ratio, bitmap.getWidth());
                    htmlData = htmlData + source;

                    htmlData = htmlData + "</div></body></html>";
                    // The base URL lets the relative image name resolve inside Classroom, and the
                    // surrounding layout gets the same colour so space outside the page matches.
                    // Any failure, such as a missing image, skips the load and leaves the previous
                    // page on screen.
                    contentView.loadDataWithBaseURL("file:///android_asset/Classroom/", htmlData, "text/html", "UTF-8", null);
                    ConstraintLayout pagePart = this.findViewById(R.id.bookViewPart);
                    pagePart.setBackgroundColor(Color.rgb(r, g, b));
                } catch (Exception ignored) {
                }
            } else if (this.codes.get(index).equals("<htmlviewer>")) {
                // Both HTML page kinds load the same way, from "<name>.htm".
                showHtmlPage(values.get(index));
            } else if (this.codes.get(index).equals("<htmlviewer2>")) {
                showHtmlPage(values.get(index));
            } else if (this.codes.get(index).equals("<runhelp>")) {
                // The help page hides the page list and is assembled from the shared head, a logo,
                // text read from an asset file line by line as UTF-8 (lines joined with no
                // separator, byte-order mark removed from the first), a fixed section and the
                // footer. An empty or unreadable file just leaves the text out.
                collapsePageList();
                String cHtml = htmlHead();
                cHtml = cHtml + "<div style=\"text-align: center; width: 100%; padding: 24px 0 0 0;\">";
                cHtml = cHtml + "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"Example Academy\" />";
                cHtml = cHtml + "</div>";
                cHtml = cHtml + "<div style=\"text-align: justify;\">";
                try {
                    InputStream inputStream = this.getAssets().open("Data/res/ABE71D14.png");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                    String receiveString = bufferedReader.readLine().replace(String.valueOf('\uFEFF'), "");
                    cHtml = cHtml + receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        cHtml = cHtml + receiveString;
                    }
                    bufferedReader.close();
                    inputStream.close();
                } catch (Exception ignored) {
                }
                cHtml = cHtml + "<div class=\"DivLogoFa\"><img src=\"ABF71D23.png\" /><span>\u062f\u0631\u0628\u0627\u0631\u0647 ...</span></div> <div class=\"DivBorder p-fa\"><p style=\"margin-top: 0;\">";
                cHtml = cHtml + "\u0643\u0644\u06cc\u0647 \u062d\u0642\u0648\u0642 \u0645\u0627\u062f\u06cc \u0648 \u0645\u0639\u0646\u0648\u06cc \u0627\u06cc\u0646 \u0627\u062b\u0631 \u0628\u0627 \u0627\u0633\u062a\u0646\u0627\u062f \u0628\u0647 \u0645\u0627\u062f\u0647 8 \u0642\u0627\u0646\u0648\u0646 \u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u067e\u062f\u06cc\u062f\u0622\u0648\u0631\u0646\u062f\u06af\u0627\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u0627\u0646\u0647 \u0627\u06cc \u0645\u0635\u0648\u0628 \u0645\u062c\u0644\u0633 \u0634\u0648\u0631\u0627\u06cc \u0627\u0633\u0644\u0627\u0645\u06cc \u0648 \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0627\u062c\u0631\u0627\u06cc\u06cc \u0642\u0627\u0646\u0648\u0646 \u0645\u0630\u0643\u0648\u0631 \u060c \u0645\u062d\u0641\u0648\u0638 \u0628\u0648\u062f\u0647 \u0648 \u0647\u0631\u06af\u0648\u0646\u0647 \u062a\u0643\u062b\u06cc\u0631 \u0648 \u062a\u0648\u0632\u06cc\u0639 \u0622\u0646 \u0628\u062f\u0648\u0646 \u0627\u062e\u0630 \u0645\u062c\u0648\u0632 \u0643\u062a\u0628\u06cc \u0646\u0627\u0634\u0631 \u067e\u06cc\u06af\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u062f\u0627\u0631\u062f.";
                cHtml = cHtml + "</p><p>";
                cHtml = cHtml + "\u0646\u0634\u0627\u0646\u06cc \u0633\u0627\u06cc\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc:<br/> www.academy.example";
                cHtml = cHtml + "<br />";
                cHtml = cHtml + "\u0646\u0634\u0627\u0646\u06cc \u067e\u0633\u062a \u0627\u0644\u0643\u062a\u0631\u0648\u0646\u06cc\u0643:<br/> info@academy.example";
                cHtml = cHtml + "</p></div></div>";
                cHtml = cHtml + buildFooter();

                cHtml = cHtml + "</body></html>";
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int logicalWidth = (int) (displayMetrics.widthPixels / displayMetrics.scaledDensity);
                    int imageWidth = ((int) (logicalWidth / (float) 10)) * 9;

                    // Any element with class "WideImage" in that text gets an inline max-width of
                    // nine tenths of the screen width in CSS units, taken after integer division:
                    // 365 units gives 36 * 9 = 324.
                    cHtml = cHtml.replace("class=\"WideImage\"", "style=\"max-width:" + imageWidth + "px;\"");
                } catch (Exception ignored) {
                }

                contentView.loadDataWithBaseURL("file:///android_asset/Data/res/", cHtml, "text/html", "UTF-8", null);
            } else if (this.codes.get(index).equals("<runreport>")) {
                // The report shows the class title and today's date, then a study table pairing
                // each title with its value, skipping rows whose title equals one fixed string,
                // with "|" in titles turned into line breaks.
                collapsePageList();
                String cHtml = htmlHead();
                cHtml = cHtml + "<div class=\"p-fa\" style=\"font-size: medium; margin-top:1em;\">";
                cHtml = cHtml + "<p style=\"margin: .2em .5em .2em .5em;\">\u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc:</p>";
                cHtml = cHtml + "<p style=\"margin: .2em .5em .2em .5em; direction: ltr;\">" + this.classTitle + "</p>";
                cHtml = cHtml + "<p style=\"margin: 1em .5em .2em .5em;\">\u062a\u0627\u0631\u06cc\u062e \u0627\u0645\u0631\u0648\u0632:</p>";
                cHtml = cHtml + "<p style=\"margin: .2em .5em .2em .5em; text-align: left;\">" + DateFormatter.formatDate(Calendar.getInstance(), " ") + " </p>";
                cHtml = cHtml + "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u062c\u062f\u0648\u0644 \u0645\u0637\u0627\u0644\u0639\u0647</span></div>";
                cHtml = cHtml + "<div class=\"DivBorder p-fa\">";
                cHtml = cHtml + "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";
                for (int i = 0; i < this.titles.size(); i++) {
                    String aTitle = this.titles.get(i);
                    if (!aTitle.equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")) {
                        cHtml = cHtml + "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">";
                        aTitle = aTitle.replace("|", "<br />");
                        cHtml = cHtml + aTitle;
                        cHtml = cHtml + "</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">";
                        aTitle = this.values.get(i);
                        cHtml = cHtml + aTitle;
                        cHtml = cHtml + "</td></tr>";
                    }
                }
                cHtml = cHtml + "</table>";
                cHtml = cHtml + "</div>";
                cHtml = cHtml + "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u06af\u0632\u0627\u0631\u0634 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc</span></div>";
                cHtml = cHtml + "<div class=\"DivBorder p-fa\">";
                // Results are read from a grid of 100 by 100 slots; only records with exactly five
                // entries are shown, taken as label, date, seconds, right count and wrong count.
                int qMax = 100;
                int qRec = 0;
                int sumRec = 0;
                QuestionStore questionStore = new QuestionStore(getApplicationContext(), INITIAL_VALUE);
                try {
                    cHtml = cHtml + "<table border=\"1\" style=\"width:100%; border-collapse: collapse; font-size: small; direction: rtl;\">";
                    // every lesson/question slot that holds a stored test result becomes a row
                    for (int i = 0; i < qMax; i++) {
                        for (int j = 0; j < qMax; j++) {
                            ArrayList<String> lstRec = questionStore.loadQuestion(i, j);
                            if (lstRec.size() == 5 && i < this.titles.size()) {
                                String sAns = lstRec.get(0);
                                String sDate = lstRec.get(1);
                                String sSeconds = lstRec.get(2);
                                int iRight = Integer.parseInt(lstRec.get(3));
                                int iWrong = Integer.parseInt(lstRec.get(4));
                                int iTotal = iRight + iWrong;
                                // Score is the integer percentage of right answers: 7 right and 3
                                // wrong give 700 / 10 = 70, and zero answers give 0 instead of
                                // dividing by zero.
                                int iScore = 0;
                                if (iTotal != 0) {
                                    iScore = (iRight * 100) / iTotal;
                                }

                                cHtml = cHtml + "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #00ACC1;padding: .2em;\">";
                                // The row heading is looked up in titles by the lesson slot i; a
                                // record whose slot is beyond the title list is left out.
                                sAns = this.titles.get(i);
                                sAns = sAns.replace("|", "<br />");
                                cHtml = cHtml + sAns;
                                cHtml = cHtml + "<hr />";
                                sAns = lstRec.get(0);
                                sAns = sAns.replace("|", "-");
                                sAns = "[" + sAns + "]";
                                cHtml = cHtml + sAns;

                                cHtml = cHtml + "</td><td style=\"text-align: right;padding: .2em; white-space: nowrap;\">";
                                cHtml = cHtml + "\u062a\u0627\u0631\u06cc\u062e: " + sDate + "<br />";
                                cHtml = cHtml + "\u0645\u062f\u062a \u067e\u0627\u0633\u062e\u06af\u0648\u06cc\u06cc: " + sSeconds + " \u062b\u0627\u0646\u06cc\u0647 <br />";
                                cHtml = cHtml + "\u067e\u0627\u0633\u062e\u0647\u0627\u06cc \u0635\u062d\u06cc\u062d: " + iRight + " \u0627\u0632 " + iTotal + "<br />";
                                cHtml = cHtml + "\u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0634\u062f\u0647: " + iScore + " % ";
                                cHtml = cHtml + "</td></tr>";
                                sumRec = sumRec + iScore;
                                qRec++;
                            }
                        }
                    }
                    cHtml = cHtml + "</table>";
                } catch (Exception ignored) {
                }
                // qRec counts the rows shown. With none, a fixed message is added and no total
                // appears; with some, the total is the integer mean of the scores, so 70 and 85
                // give 155 / 2 = 77.
                if (qRec < 1) {
                    cHtml = cHtml + "<p style=\"text-align: right; color: #00838F;\">\u0634\u0645\u0627 \u0647\u0646\u0648\u0632 \u062f\u0631 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u062f\u0631\u0633\u0647\u0627 \u0634\u0631\u06a9\u062a \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f \u0648 \u06cc\u0627 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0634\u0645\u0627 \u0641\u0627\u0642\u062f \u062a\u0645\u0631\u06cc\u0646\u0627\u062a \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u0645\u06cc \u0628\u0627\u0634\u062f.</p>";
                }
                cHtml = cHtml + "</div>";
                if (qRec > 0) {
                    cHtml = cHtml + "<div style=\"text-align: center; color: #FFFF8D; background-color: #00695C; font-weight: bold; padding: .5em 1em .5em 1em;\">";
                    cHtml = cHtml + "\u062c\u0645\u0639 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u06a9\u0633\u0628 \u0634\u062f\u0647: " + (sumRec / qRec) + " % ";
                    cHtml = cHtml + "</div>";
                }
                cHtml = cHtml + "</div>";
                cHtml = cHtml + buildFooter();
                cHtml = cHtml + "</body></html>";

                contentView.loadDataWithBaseURL("file:///android_asset/Data/res/", cHtml, "text/html", "UTF-8", null);
            }
            // Reaching the last page stores a check mark and the current date under
            // "VisitedData[lessonIndex]" in preferences named after the package, unless no lesson
            // index was passed. A one-page lesson is marked as soon as onCreate shows it.
            if (index == this.codes.size() - 1)//if last item
            {
                if (this.lessonIndex >= 0) {
                    String timeStamp = "\u2713 " + DateFormatter.formatDate(Calendar.getInstance(), " ");
                    Context context = getApplicationContext();
                    try {
                        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("VisitedData[" + this.lessonIndex + "]", timeStamp);
                        editor.apply();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
    /**
     * Loads "<name>.htm" from Classroom into the main view and sets the surrounding layout to
     * light grey (245, 245, 245).
     */
    public void showHtmlPage(String fileName) {
        this.contentView.loadUrl("file:///android_asset/Classroom/" + fileName + ".htm");
        try {
            ConstraintLayout pagePart = this.findViewById(R.id.bookViewPart);
            pagePart.setBackgroundColor(Color.rgb(245, 245, 245));
        } catch (Exception ignored) {
        }
    }

    public String buildFooter() {
        String cHtml = "<br />";
        int endYear = 2024;
        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int logicalWidth = (int) (displayMetrics.widthPixels / displayMetrics.scaledDensity);
            int iconWidth = (int) (logicalWidth / 6.0f);
            if (iconWidth > 96) {
                iconWidth = 96;
            }
            int margin = iconWidth / 4;

            cHtml = "<br /><div style=\"text-align: center; margin-top: 1em; padding-top: 1em; direction: ltr;  border-top: 1px #dbdbdb solid; white-space: nowrap; overflow-x: hidden;\">";
            cHtml = cHtml + "<a href=\"http://author.example\">";
            cHtml = cHtml + "<img alt=\"\" src=\"ABF71D41.png\" style=\"margin-right: " + margin + "px; width: " + iconWidth + "px; height: auto;\" /></a>";
            cHtml = cHtml + "<a href=\"http://www.academy.example/eTest\">";
            cHtml = cHtml + "<img alt=\"\" src=\"ABF71D42.png\" style=\"margin-right: " + margin + "px; width: " + iconWidth + "px; height: auto;\" /></a>";
            cHtml = cHtml + "<a href=\"http://www.academy.example/TChannel\">";
            cHtml = cHtml + "<img alt=\"\" src=\"ABF71D43.png\" style=\"margin-right: " + margin + "px; width: " + iconWidth + "px; height: auto;\" /></a>";
            cHtml = cHtml + "<a href=\"http://www.academy.example/Course\">";
            cHtml = cHtml + "<img alt=\"\" src=\"ABF71D44.png\" style=\"width: " + iconWidth + "px; height: auto;\" /></a>";
            cHtml = cHtml + "</div>";
            // The end year starts at a fixed value and is raised to the current year when that is
            // later, never lowered.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            if (endYear < currentYear) {
                endYear = currentYear;
            }
        } catch (Exception ignored) {
        }
        // An unreadable version code is shown as 0.
        int verCode;
        try {
            verCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            verCode = 0;
        }
        cHtml = cHtml + "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\"><img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" /><p style=\"padding: 0 1em 0 1em;\">" +
                "<span style=\"font-size: small;\">Example Academy ver " + verCode + "</span><br />All rights reserved, Copyright \u00a9 Example Author 2001-" + endYear + ".</p></div>";
        return cHtml;
    }
    /**
     * Returns controls and player to the stopped state: seek bar at zero and disabled, play icon,
     * pending progress runs removed from the handler, time text cleared, player stopped and reset,
     * and playState 3. Any exception is swallowed.
     */
    public void stopPlayback() {
        try {
            seekBar.setProgress(INITIAL_VALUE);
            seekBar.setEnabled(false);
            startProgressUpdates();

            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            handler.removeCallbacks(progressUpdater);
            timeText.setText("");

            mediaPlayer.stop();
            mediaPlayer.reset();
            playState = 3;
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans the same three-line records as readButtons and returns the second line of the first
     * "<background>" record, or "255;255;255" when there is none, the file cannot be read, or that
     * record lacks a third line.
     */
    public String readBackground(String medAddress) {
        String source = "255;255;255";
        try {
            InputStream inputStream = this.getAssets().open("Classroom/" + medAddress);
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    String firstLine = receiveString.replace(String.valueOf('\uFEFF'), "");
                    if (firstLine.length() < 2) {
                        break;
                    }
                    String secondLine = bufferedReader.readLine();
                    if (secondLine == null) {
                        break;
                    }

                    String values = bufferedReader.readLine();
                    if (values == null) {
                        break;
                    }

                    if (firstLine.equals("<background>")) {
                        source = secondLine;
                        break;
                    }
                }
                bufferedReader.close();
                inputStream.close();
            }
        } catch (Exception ignored) {
        }
        return source;
    }

    /**
     * Sets the overlay WebView's height in pixels within bounds taken from the control bar: at
     * least three bar heights and at most the bar's top minus two bar heights; a negative argument
     * asks for the largest. Example: a bar 150 high whose top is at 1800 gives 450 to 1500, so 200
     * becomes 450. The maximum is applied last, so it wins when the bounds cross.
     */
    public void resizeMedia(int mediaHeight) {
        try {
            int unitHeight = controlBar.getHeight();
            int controlBarTop = controlBar.getTop();
            int minHeight = unitHeight * 3;
            int maxHeight = (controlBarTop - 2 * unitHeight);
            if (mediaHeight < 0) {
                mediaHeight = maxHeight;
            }
            if (mediaHeight < minHeight) {
                mediaHeight = minHeight;
            }
            if (mediaHeight > maxHeight) {
                mediaHeight = maxHeight;
            }
            ViewGroup.LayoutParams objLayoutParams = this.mediaView.getLayoutParams();
            objLayoutParams.height = mediaHeight;
            this.mediaView.setLayoutParams(objLayoutParams);
        } catch (Exception ignored) {
        }
    }
    /**
     * Hides the page list and shows the button that brings it back; expandPageList reverses this.
     */
    public void collapsePageList() {
        findViewById(R.id.listPageLayout).setVisibility(View.GONE);
        findViewById(R.id.btnShowDownward).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the collapsed page list again, the reverse of collapsePageList.
     */
    public void expandPageList() {
        findViewById(R.id.listPageLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShowDownward).setVisibility(View.GONE);
    }

    /**
     * Opens audioFile from the Classroom assets as a file descriptor with offset and length, so
     * the player reads it straight from the package; openFd throws for a compressed asset. Closing
     * the descriptor right after setDataSource is allowed by MediaPlayer. prepare is synchronous,
     * and any failure sets playState to 3.
     */
    public void preparePlayer() {
        String fileName = "Classroom/" + audioFile;
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
            long startOffset = assetFileDescriptor.getStartOffset();
            long length = assetFileDescriptor.getLength();

            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), startOffset, length);

            assetFileDescriptor.close();
            mediaPlayer.prepare();

        } catch (Exception exception) {
            playState = 3;
        }
    }
    /**
     * Schedules one progressUpdater run 100 ms ahead, only while playState is 1; stopPlayback
     * removes pending runs from the same handler.
     */
    public void startProgressUpdates() {
        if (playState != 1)
        {
            return;
        }
        handler.postDelayed(progressUpdater, 100);
    }
    /**
     * Progress task bound to this activity; as an instance field it exists before onCreate, but it
     * is only posted through handler, which onCreate creates.
     */
    public final PlaybackTicker progressUpdater = new PlaybackTicker(4, this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the recognizer's reply: only RESULT_OK is processed and only the first match is
        // used. Under speechRequestCode the matchAnswer result shows as an indefinite Snackbar
        // with a close action; an empty match list or any exception shows the not-supported
        // message whatever the request code, and super is always called last.
        if (resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<String> possibleMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (possibleMatches != null && !possibleMatches.isEmpty()) {
                        String spokenText = possibleMatches.get(0);

                        if (requestCode == speechRequestCode) {
                            Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), Html.fromHtml(matchAnswer(spokenText, spokenTarget)), Snackbar.LENGTH_INDEFINITE);
                            // Styling sits in its own try so that a layout of an unexpected type
                            // still leaves the Snackbar shown with default looks. It moves to the
                            // top with a margin of 100 density units from horizontal dpi, so 320
                            // dpi gives 200 pixels.
                            try {
                                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) mySnackbar.getView();
                                snackbarLayout.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
                                ((SnackbarContentLayout) snackbarLayout.getChildAt(0)).getMessageView().setTextColor(Color.WHITE);
                                ((SnackbarContentLayout) snackbarLayout.getChildAt(0)).getActionView().setTextColor(Color.LTGRAY);
                                mySnackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
                                params.gravity = Gravity.TOP;
                                float xInPixels = this.getResources().getDisplayMetrics().xdpi;
                                float density = xInPixels / 160;
                                params.topMargin = Math.round(100 * density);
                                snackbarLayout.setLayoutParams(params);
                            } catch (Exception ignored) {
                            }
                            mySnackbar.setAction("CLOSE", new ActionClickListener(1, mySnackbar));
                            mySnackbar.show();
                        }
                } else {
                    Toast.makeText(this, this.getResources().getText(R.string.NotSupportedSpeechRecognition), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, this.getResources().getText(R.string.NotSupportedSpeechRecognition), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Back closes the overlay first; with no overlay it stops any playback and hides the
        // control bar; only when nothing is playing does it reach the two-press exit in
        // handleBackPress.
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
        } else {
            if (playState != 3) {
                stopPlayback();
                controlBar.setVisibility(View.INVISIBLE);
            } else {
                handleBackPress();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_view);
        // Both WebViews get the same settings: JavaScript on, built-in zoom without on-screen
        // controls, overview mode and UTF-8 text, each with its own BookWebViewClient bound to
        // this activity.
        this.contentView = this.findViewById(R.id.bookView);
        this.contentView.getSettings().setUseWideViewPort(false);
        this.contentView.getSettings().setDisplayZoomControls(false);
        this.contentView.getSettings().setBuiltInZoomControls(true);
        this.contentView.getSettings().setJavaScriptEnabled(true);
        this.contentView.getSettings().setLoadWithOverviewMode(true);
        this.contentView.getSettings().setSupportZoom(true);
        this.contentView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.contentView.setScrollbarFadingEnabled(false);
        this.contentView.setWebViewClient(new BookWebViewClient(this));
        this.mediaView = this.findViewById(R.id.bookViewMediaView);
        this.mediaView.getSettings().setUseWideViewPort(false);
        this.mediaView.getSettings().setDisplayZoomControls(false);
        this.mediaView.getSettings().setBuiltInZoomControls(true);
        this.mediaView.getSettings().setJavaScriptEnabled(true);
        this.mediaView.getSettings().setLoadWithOverviewMode(true);
        this.mediaView.getSettings().setSupportZoom(true);
        this.mediaView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.mediaView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mediaView.setScrollbarFadingEnabled(false);
        this.mediaView.setWebViewClient(new BookWebViewClient(this));
        // The overlay and control bar start hidden; showClassroomFile later shows the overlay.
        this.overlay = this.findViewById(R.id.overlayAudio);
        this.overlay.setVisibility(View.GONE);
        ImageButton btnMediaHide = this.findViewById(R.id.btnMediaHide);
        // Each control gets a BookViewClickListener holding this activity and a distinct integer.
        btnMediaHide.setOnClickListener(new BookViewClickListener(this, 1));
        this.controlBar = this.findViewById(R.id.btnCtrl);
        this.controlBar.setVisibility(View.INVISIBLE);
        // The player and handler are created before the extras check below, so onDestroy can still
        // stop and release a player when the activity finishes early.
        this.mediaPlayer = new MediaPlayer();
        this.handler = new Handler();
        this.mediaPlayer.setScreenOnWhilePlaying(true);
        this.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(0, this));
        this.mediaPlayer.setOnPreparedListener(new MediaPreparedListener(0, this));
        this.timeText = this.findViewById(R.id.timeTextView);
        ImageButton btnPrev = this.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new BookViewClickListener(this, 2));
        this.playButton = this.findViewById(R.id.btnPlay);
        this.seekBar = this.findViewById(R.id.seekBar);
        this.seekBar.setOnSeekBarChangeListener(new BookSeekBarListener(this));
        this.playButton.setOnClickListener(new BookViewClickListener(this, 3));
        // The three page lists come from the launching Intent; if any one is missing, a fixed
        // message is shown and the activity finishes before anything else is set up.
        this.codes = this.getIntent().getStringArrayListExtra("cCode");
        this.values = this.getIntent().getStringArrayListExtra("cValue");
        this.titles = this.getIntent().getStringArrayListExtra("cTitle");

        if (this.codes == null || this.values == null || this.titles == null) {
            Toast.makeText(this, "\u0644\u0637\u0641\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0643\u0627\u0645\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u062e\u0648\u062f \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // The lesson index defaults to -1; classTitle stays null when its extra is absent.
            lessonIndex = this.getIntent().getIntExtra("SelectedLesson", -1);
            this.classTitle = this.getIntent().getStringExtra("cClassTitle");
        } catch (Exception ignored) {
        }
        ExtendedFloatingActionButton btnShowDownward = findViewById(R.id.btnShowDownward);
        btnShowDownward.setOnClickListener(new BookViewClickListener(this, 4));

        ExtendedFloatingActionButton btnShowWordList = findViewById(R.id.btnShowWordList);
        btnShowWordList.setOnClickListener(new BookViewClickListener(this, 5));
        // The word-list entry is not a page: its value becomes wordListFile and the first such
        // entry is removed from all three lists together, keeping them aligned; without one the
        // word-list button is hidden.
        int i = codes.indexOf("<wordlistviewer>");
        if (i >= 0) {
            wordListFile = this.values.get(i);
            btnShowWordList.setVisibility(View.VISIBLE);
            codes.remove(i);
            values.remove(i);
            titles.remove(i);
        } else {
            btnShowWordList.setVisibility(View.INVISIBLE);
        }
        this.pageList = this.findViewById(R.id.listPage);
        this.pageList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(LinearLayoutManager.HORIZONTAL));
        this.pageList.setItemAnimator(new DefaultItemAnimator());
        // The page number adapter starts with the first page selected and one item per remaining
        // page; touches on the list go to a ClassroomListener bound to this activity.
        PageNumberAdapter pageNumberAdapter = new PageNumberAdapter();
        pageNumberAdapter.selected = INITIAL_VALUE;
        pageNumberAdapter.count = this.codes.size();
        this.pageList.setAdapter(pageNumberAdapter);
        this.pageList.addOnItemTouchListener(new RecyclerTouchListener(this.getApplicationContext(), this.pageList, new ClassroomListener(12, this)));
        ExtendedFloatingActionButton btnShowUpward = this.findViewById(R.id.btnShowUpward);
        btnShowUpward.setOnClickListener(new BookViewClickListener(this, 0));
        // A single-page lesson hides the page list; then the first page is shown.
        if (this.codes.size() == 1) {
            this.collapsePageList();
        }
        this.showItem(INITIAL_VALUE);
    }
    @Override
    public void onDestroy() {
        // Playback stops and the player is released before the superclass call; the player cannot
        // be used after this.
        this.stopPlayback();
        this.mediaPlayer.release();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        try {
            // Leaving the screen pauses the audio only in state 1, switching the icon back to play
            // and recording state 2.
            if (this.playState == 1) {
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                mediaPlayer.pause();
                this.playState = 2;
            }
        } catch (Exception ignored) {
        }
        super.onPause();
    }
    /**
     * Two-press exit: the first press shows a short hint, starts a ToastCountdownTimer holding
     * this activity and the toast, and clears firstBackPress; a later press cancels any running
     * timer and finishes the activity.
     */
    public void handleBackPress() {
        Toast toast = Toast.makeText(getBaseContext(), "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT);
        if (this.firstBackPress) {
            toast.show();
            exitTimer = new ToastCountdownTimer(this, toast, 1);
            exitTimer.start();
            this.firstBackPress = false;
        } else {
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            this.finish();
        }
    }

}
