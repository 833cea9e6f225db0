/*
 * Stores quiz questions as five strings each in the app's SharedPreferences, and also acts as an
 * EmojiCompat metadata loader. Each string sits under a key built from the two indexes and a slot,
 * for example QData[2][7][3] for ccIndex 2, qIndex 7, slot 3. The preferences file is named after
 * the package, so all questions share one file. Errors are swallowed in both directions: a failed
 * load gives an empty list and a failed save changes nothing.
 */
package app.lesson;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.emoji2.text.DefaultMetadataLoadRunnable;
import androidx.emoji2.text.EmojiCompat;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class QuestionStore implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    /**
     * Kind 1 keeps the application context instead of the given one; any other kind keeps the
     * context exactly as passed.
     */
    public QuestionStore(Context context, int kind) {
        switch (kind) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context;
                return;
        }
    }

    // Loads on a single background thread that stops when idle
    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        ThreadFactory threadFactory = runnable -> new Thread(runnable, "EmojiCompatInitializer");
        // With zero core threads, a maximum of one thread and a 15 second keep-alive, the worker
        // thread is created on demand and exits after 15 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DefaultMetadataLoadRunnable(this, callback, executor));
    }

    public final ArrayList loadQuestion(int ccIndex, int qIndex) {
        ArrayList<String> question = new ArrayList<>();

        try {
            SharedPreferences settings = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            // Slot 0 decides whether the question exists: when it is empty or missing, the method
            // returns an empty list instead of five blanks.
            String first = settings.getString("QData[" + ccIndex + "][" + qIndex + "][0]", "");
            if (!first.equals("")) {
                question.add(first);
                // The other four slots default to empty strings, so a question that is found
                // always comes back with exactly five entries.
                question.add(settings.getString("QData[" + ccIndex + "][" + qIndex + "][1]", ""));
                question.add(settings.getString("QData[" + ccIndex + "][" + qIndex + "][2]", ""));
                question.add(settings.getString("QData[" + ccIndex + "][" + qIndex + "][3]", ""));
                question.add(settings.getString("QData[" + ccIndex + "][" + qIndex + "][4]", ""));
            }
        } catch (Exception ignore) {
        }

        return question;
    }

    /**
     * The question needs at least five entries; a shorter one throws inside the try and nothing is saved.
     * Only the first five entries are stored. An empty first entry makes loadQuestion report the
     * question as absent.
     */
    public final void saveQuestion(ArrayList<String> question, int ccIndex, int qIndex) {
        try {
            SharedPreferences settings = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("QData[" + ccIndex + "][" + qIndex + "][0]", question.get(0));
            editor.putString("QData[" + ccIndex + "][" + qIndex + "][1]", question.get(1));
            editor.putString("QData[" + ccIndex + "][" + qIndex + "][2]", question.get(2));
            editor.putString("QData[" + ccIndex + "][" + qIndex + "][3]", question.get(3));
            editor.putString("QData[" + ccIndex + "][" + qIndex + "][4]", question.get(4));
            // apply writes to disk in the background, but the in-memory preferences are updated at
            // once, so a load right after a save sees the new values.
            editor.apply();
        } catch (Exception ignore) {
        }

    }
}
