/*
 * Undo/redo command for text edits in a DragEditTextView. recordBefore and recordAfter copy the
 * editor's current text, with its parcelable spans, into separate builders. Undo or redo writes
 * the matching copy back and puts the cursor at the end.
 */
package note.command;

import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;

public class EditTextCommand  extends NoteCommand {

    private final DragEditTextView editView;

    private SpannableStringBuilder beforeText;
    private SpannableStringBuilder afterText;

    public EditTextCommand(DragEditTextView editView) {
        this.editView = editView;
    }

    public void recordBefore() {
        Editable original = editView.getEditText().getText();
        beforeText = new SpannableStringBuilder(original);
        // Copies every ParcelableSpan over the whole range onto the copy at offset 0, so styling
        // stays with the same characters.
        TextUtils.copySpansFrom(original, 0, original.length(), ParcelableSpan.class, beforeText, 0);
    }

    public void recordAfter() {
        Editable original = editView.getEditText().getText();
        afterText = new SpannableStringBuilder(original);
        TextUtils.copySpansFrom(original, 0, original.length(), ParcelableSpan.class, afterText, 0);
    }

    @Override
    public void redo() {
        // Skipped while recordAfter has not run, so the editor is left untouched.
        if (afterText != null) {
            CustomStyleEditText editText = editView.getEditText();
            // The ignore flag is set only around setText and setSelection, so this write runs with
            // the editor told to ignore changes. The flag is cleared again before returning.
            editText.setIgnoreChange(true);
            editText.setText(afterText, TextView.BufferType.EDITABLE);
            editText.setSelection(afterText.length());
            editText.setIgnoreChange(false);
        }
    }

    @Override
    public void undo() {
        if (beforeText != null) {
            CustomStyleEditText editText = editView.getEditText();
            editText.setIgnoreChange(true);
            editText.setText(beforeText, TextView.BufferType.EDITABLE);
            editText.setSelection(beforeText.length());
            editText.setIgnoreChange(false);
        }
    }
}
