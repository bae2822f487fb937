/*
 * Splits each edit into four strings, the text before it, the removed span, the inserted span and
 * the text after it, and passes them to onTextEdited. For example, replacing "b" in "abc" with
 * "xy" gives "a", "b", "xy", "c". Reporting stops between disable() and enable(), so a subclass
 * can change the text without reporting its own edit.
 */
package in.zenladex.maplocation.Utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextChangeWatcher implements TextWatcher {

    private boolean suppressed = false;
    private String beforeText;
    private String changedText;
    private String insertedText;
    private String afterText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.beforeText = s.subSequence(0, start).toString();
        this.changedText = s.subSequence(start, start + count).toString();
        this.afterText = s.subSequence(start + count, s.length()).toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        insertedText = s.subSequence(start, start + count).toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (suppressed) return;
        onTextEdited(beforeText, changedText, insertedText, afterText);
    }

    protected abstract void onTextEdited(String beforeText, String removedText, String insertedText, String afterText);

    protected void disable() {
        suppressed = true;
    }

    protected void enable() {
        suppressed = false;
    }
}
