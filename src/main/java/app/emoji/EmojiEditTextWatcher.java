/*
 * Runs EmojiCompat over text typed into an EditText so that emoji sequences get EmojiCompat's
 * spans. When EmojiCompat has loaded, onTextChanged processes only the range just inserted. While
 * loading is still pending, it registers a single EmojiInputProcessor, built for the same field,
 * as an init callback. restoreSelection reprocesses the whole text and keeps the cursor where it
 * was.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiEditTextWatcher implements TextWatcher {
    public final EditText editText;
    /**
     * When false, onTextChanged returns at once. The constructor starts it as true.
     */
    public boolean enabled;
    /**
     * Created on the first edit seen while EmojiCompat is loading and reused afterwards, so later
     * edits register this same object rather than a new one each time.
     */
    public EmojiInputProcessor initCallback;

    public EmojiEditTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    /**
     * Does nothing unless loadState is LOAD_STATE_SUCCEEDED and the field is attached. It then
     * reprocesses the whole text and puts back the selection read before processing.
     */
    public static void restoreSelection(EditText editText, int loadState) {
        Editable text;
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null && editText.isAttachedToWindow()) {
            text = editText.getEditableText();

            // Either call returns -1 when that end of the selection is absent; the branches after
            // processing restore only the ends that existed.
            int selectionStart = Selection.getSelectionStart(text);

            int selectionEnd = Selection.getSelectionEnd(text);

            EmojiCompat emojiCompat = EmojiCompat.get();
            // A null editable is passed through with an end of 0.
            emojiCompat.process(text, 0, text == null ? 0 : text.length());

            // Both ends present restore the full range. Only one present places a cursor there.
            // With neither, the selection is left as process left it.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(text, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(text, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(text, selectionEnd);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        EditText editText = this.editText;
        // In layout previews inside the editor nothing is processed.
        if (editText.isInEditMode()) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (EmojiCompat.isConfigured()) {
            // do not process deletions
            if (before > count) {
                // For example, replacing 3 characters with 1 gives before 3 and count 1, so
                // nothing is scanned.
                return;
            }

            // Only Spannable text can carry the emoji spans; a plain CharSequence is left
            // untouched.
            if (charSequence instanceof Spannable) {
                int loadState = EmojiCompat.get().getLoadState();
                // A load state of LOAD_STATE_FAILED matches neither branch, so the edit stays
                // unprocessed.
                if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    // Scans only the inserted range. For example, typing 2 characters at index 5
                    // scans from 5 to 7.
                    EmojiCompat.get().process((Spannable) charSequence, start, start + count);
                } else if (loadState == EmojiCompat.LOAD_STATE_LOADING || loadState == EmojiCompat.LOAD_STATE_DEFAULT) {
                    // not loaded yet: process the text once loading has finished
                    EmojiCompat emojiCompat = EmojiCompat.get();
                    if (initCallback == null) {
                        initCallback = new EmojiInputProcessor(editText);
                    }
                    emojiCompat.registerInitCallback(initCallback);
                }
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }
}
