/*
 * Runs a flash-card lesson: it loads word, picture and meaning triples from a semicolon-separated
 * asset file, shows one picture at a time with its word or, in quiz mode, three radio choices, and
 * records an answer for each card. setupClassroom runs from onCreate when audio recording is
 * already granted, and otherwise from the permission result whatever the user chose. Clicks go to
 * AlbumControlClickListener, which reaches back into the public fields, while showCurrentItem
 * redraws the screen from currentIndex. On destroy, the elapsed time and the answer counts are
 * saved when more than a quarter of the cards were answered correctly.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import app.emoji.DateFormatter;

import app.lesson.ToastCountdownTimer;
import app.lesson.AlbumControlClickListener;
import app.lesson.AudioPlayerController;
import app.lesson.QuestionStore;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import androidx.core.content.ContextCompat;

public class AlbumActivity extends AppCompatActivity {

    public ImageView pictureView;
    public RadioGroup choiceGroup;
    public RadioButton choiceA;
    public RadioButton choiceB;
    public RadioButton choiceC;
    public AudioPlayerController audioPlayer = null;
    public TextView counterText;
    public ImageButton soundButton;
    public ImageButton repeatButton;
    public ImageButton recordButton;
    public boolean quizMode = false;
    public int currentIndex = 0;
    public ToastCountdownTimer exitTimer = null;
    public boolean firstBackPress = true;
    /**
     * For every fully parsed line, index i in these lists describes the same card.
     */
    public final ArrayList<String> words = new ArrayList<>();
    public final ArrayList<String> meanings = new ArrayList<>();
    public final ArrayList<String> pictureFiles = new ArrayList<>();
    public final ArrayList<Boolean> answered = new ArrayList<>();
    public int lessonIndex = 0;
    public int partIndex = 0;
    /**
     * Captured when the activity object is created; onDestroy measures the session length from it.
     */
    public final Date startTime = Calendar.getInstance().getTime();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            setupClassroom();
        else
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 100);
    }

    @Override
    public final void onDestroy() {
        final QuestionStore questionStore = new QuestionStore(getApplicationContext(), 0);
        final Date endTime = Calendar.getInstance().getTime();
        // Session length in whole seconds.
        final long testDuration = (endTime.getTime() - startTime.getTime()) / 1000;
        final ArrayList<String> questionData = new ArrayList<>();
        questionData.add("فلش کارت");
        questionData.add(DateFormatter.formatDate(Calendar.getInstance(), " "));
        questionData.add(String.valueOf(testDuration));
        int correctAnswersCount = 0;
        for (int i = 0; i < answered.size(); i++)
            if (answered.get(i))
                correctAnswersCount += 1;
        int wrongAnswersCount = answered.size() - correctAnswersCount;
        // The integer percentage must exceed 25, so 3 of 10 (30) is saved and 2 of 8 (25) is not;
        // the empty check also prevents division by zero.
        if (!answered.isEmpty() && (100 * correctAnswersCount) / answered.size() > 25) {
            questionData.add(String.valueOf(correctAnswersCount));
            questionData.add(String.valueOf(wrongAnswersCount));
            // Saved entries, in order: a fixed label, the date, the seconds, the correct count and
            // the wrong count.
            questionStore.saveQuestion(questionData, lessonIndex, partIndex);
        }
        if (audioPlayer != null)
            audioPlayer.advance();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        handleBackPress();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        setupClassroom();
    }

    public final void handleBackPress() {
        Toast t = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        // The first press shows the toast and starts the timer; a later press, once the flag is
        // false, finishes the activity.
        if (firstBackPress) {
            t.show();
            (exitTimer = new ToastCountdownTimer(this, t, 0)).start();
            firstBackPress = false;
        } else {
            if (exitTimer != null) {
                exitTimer.cancel();
                t.cancel();
                exitTimer = null;
            }
            finish();
        }
    }

    public final void setupClassroom() {
        pictureView = findViewById(R.id.pictureView);
        choiceGroup = findViewById(R.id.choiceGroup);
        counterText = findViewById(R.id.counterText);
        soundButton = findViewById(R.id.soundButton);
        repeatButton = findViewById(R.id.repeatButton);
        recordButton = findViewById(R.id.recordButton);
        ImageButton nextButton = findViewById(R.id.nextButton);
        ImageButton prevButton = findViewById(R.id.prevButton);
        choiceA = findViewById(R.id.choiceA);
        choiceB = findViewById(R.id.choiceB);
        choiceC = findViewById(R.id.choiceC);

        // All controls share one listener class, told apart by the integer codes 0 to 7.
        soundButton.setOnClickListener(new AlbumControlClickListener(this, 0));
        repeatButton.setOnClickListener(new AlbumControlClickListener(this, 1));
        recordButton.setOnClickListener(new AlbumControlClickListener(this, 2));
        nextButton.setOnClickListener(new AlbumControlClickListener(this, 3));
        prevButton.setOnClickListener(new AlbumControlClickListener(this, 4));
        choiceA.setOnClickListener(new AlbumControlClickListener(this, 5));
        choiceB.setOnClickListener(new AlbumControlClickListener(this, 6));
        choiceC.setOnClickListener(new AlbumControlClickListener(this, 7));

        // A missing extra gives -1.
        lessonIndex = getIntent().getIntExtra("SelectedLesson", -1);
        partIndex = getIntent().getIntExtra("SelectedPart", -1);
        String fileName = getIntent().getStringExtra("param");

        try (InputStream inputStream = getAssets().open("Classroom/" + fileName)) {
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Just in case there is a BOM in the file that makes
                // matching not working.
                line = line.replace(String.valueOf('\uFEFF'), "");

                // Get Word
                int endIndex = line.indexOf(';');
                // A line without a semicolon stops parsing, and the lines after it are ignored;
                // for example, "apple;apple.png;text" yields the word apple, the picture apple.png
                // and the meaning text.
                if (endIndex < 0)
                    break;
                String rest = line.substring(0, endIndex);
                // A word of a single character is stored as empty, the same as a missing word.
                if (rest.length() > 1)
                    words.add(rest);
                else
                    words.add("");
                rest = line.substring(endIndex + 1);

                // Get Picture file
                endIndex = rest.indexOf(';');
                // A line with only one semicolon stops parsing after its word was added, which
                // leaves words one entry longer than pictureFiles.
                if (endIndex < 0)
                    break;
                pictureFiles.add(rest.substring(0, endIndex));
                rest = rest.substring(endIndex + 1);

                if (rest != null)
                    meanings.add(rest);
                else
                    meanings.add("");
                // Each card starts as not answered correctly.
                answered.add(false);
            }
        } catch (Exception ignored) {
        }
        audioPlayer = new AudioPlayerController(this, meanings);

        currentIndex = 0;
        showCurrentItem();
    }

    public final void showCurrentItem() {
        // The recording path is reset before the bounds check, so it is cleared even when the
        // index is out of range.
        audioPlayer.advance();
        audioPlayer.recordedPath = "";
        recordButton.setVisibility(View.GONE);
        // An index out of range leaves the previous picture and caption on screen.
        if (currentIndex >= pictureFiles.size())
            return;
        if (currentIndex < 0)
            return;
        try {
            String filename = pictureFiles.get(currentIndex);
            InputStream inputStream = getAssets().open("Classroom/" + filename);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            pictureView.setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }
        try {
            // The third of 12 cards shows "[3/12]  " followed by the word, or by "?" in quiz mode
            // so the answer is not shown.
            String label = "[" + (currentIndex + 1) + "/" + words.size() + "]  ";
            String caption = "";
            if (!quizMode)
                caption = label + words.get(currentIndex);
            else
                caption = label + "?";
            counterText.setText(caption);
            // A card with an empty meaning hides all three sound controls.
            if (meanings.get(currentIndex).equals("")) {
                soundButton.setVisibility(View.GONE);
                repeatButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
            } else {
                soundButton.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
            }
            if (!quizMode) {
                choiceGroup.setVisibility(View.GONE);
                // Outside quiz mode, clicking the sound button in code runs its listener for every
                // card shown.
                soundButton.performClick();
            } else {
                // Clearing the check and the backgrounds removes the marking left from the
                // previous card.
                choiceGroup.clearCheck();
                choiceA.setBackgroundColor(Color.TRANSPARENT);
                choiceB.setBackgroundColor(Color.TRANSPARENT);
                choiceC.setBackgroundColor(Color.TRANSPARENT);
                choiceGroup.setVisibility(View.VISIBLE);
                final ArrayList<Integer> shuffledIndexes = new ArrayList<>(3);
                Random random = new Random();
                // Slot 0, 1 or 2 where the correct word will be placed.
                int shuffleIndex = random.nextInt(1000) % 3;
                // Two other indexes are drawn as wrong choices.
                while (shuffledIndexes.size() < 2) {
                    int index = random.nextInt(words.size());
                    // Rotated by currentIndex. The current item and repeats are skipped, so the
                    // three choices are distinct indexes; with fewer than three words repeats
                    // are kept, and with one word the current item too.
                    index = (index + currentIndex) % words.size();
                    if ((index == currentIndex && words.size() > 1) || (shuffledIndexes.contains(index) && words.size() > 2)) continue;
                    shuffledIndexes.add(index);
                }
                // Inserting at shuffleIndex shifts later entries, so the distractors [4, 9] with
                // currentIndex 2 and shuffleIndex 1 become [4, 2, 9].
                shuffledIndexes.add(shuffleIndex, currentIndex);
                choiceA.setText(words.get(shuffledIndexes.get(0)));
                choiceB.setText(words.get(shuffledIndexes.get(1)));
                choiceC.setText(words.get(shuffledIndexes.get(2)));
            }
        } catch (Exception ignored) {
        }
    }

    public static void markAnswer(AlbumActivity albumActivity, RadioButton choiceButton) {
        CharSequence selectedWord = choiceButton.getText();
        // The answer is compared by its text, so a distractor that has the same word as the target
        // also counts as correct.
        Object targetWord = albumActivity.words.get(albumActivity.currentIndex);
        if (selectedWord.equals(targetWord)) {
            choiceButton.setBackgroundColor(0xFF689F38);
            // The latest choice overwrites earlier ones, so a wrong pick after a right one marks
            // the card wrong.
            albumActivity.answered.set(albumActivity.currentIndex, true);
        } else {
            choiceButton.setBackgroundColor(0xFFE64A19);
            albumActivity.answered.set(albumActivity.currentIndex, false);
        }
    }
}
