/*
 * When EmojiCompat finishes initializing it calls onInitialized, which passes the held field and
 * the succeeded load state to EmojiEditTextWatcher.restoreSelection; a failed load is not handled
 * here.
 */
package app.emoji;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Reprocesses the field's text once EmojiCompat has finished loading.
 */
public final class EmojiInputProcessor extends EmojiCompat.InitCallback {
    public final EditText editText;

    public EmojiInputProcessor(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onInitialized() {
        EmojiEditTextWatcher.restoreSelection(editText, EmojiCompat.LOAD_STATE_SUCCEEDED);
    }
}
