/*
 * Checks a host-added text box end to end. Typing arrives through the field's input connection, as
 * a keyboard would send it, and bold and colour are applied to the whole selection through
 * ITextEditor. One undo is then taken back. A relative size on part of the text must survive a
 * save and a reopen of the same folder, and the spans on the field's Editable are inspected
 * directly after each step.
 */
package com.hihonor.penkit.impl.note.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.inputmethod.EditorInfo;

import com.hihonor.featurelayer.sharedfeature.note.editor.ITextEditor;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.draw.TextElement;

/**
 * Text boxes: the host adds one, the user types into it, and styles it through the text editor; the styles are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typedTextIsStyledByTheTextEditorAndUndoRestoresTheTextBefore() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        note.editor().addDragEditText("Hello", 300, 300, note.pageId());
        ShadowLooper.idleMainLooper();
        DragEditTextView box = note.onPage(DragEditTextView.class);
        assertNotNull(box);
        CustomStyleEditText field = box.getEditText();
        note.tap(note.centerOf(field));
        // With the cursor at the end, the committed text is appended after "Hello".
        field.setSelection(field.length());
        field.onCreateInputConnection(new EditorInfo()).commitText(" world", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello world", field.getText().toString());

        field.setSelection(0, field.length());
        ITextEditor textEditor = note.editor().getElementEditor().getTextEditor();
        textEditor.setBold();
        textEditor.setColor(Color.RED);
        Editable text = field.getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // Bold comes as exactly one span, and the next lines check that it covers the full text.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(text.length(), text.getSpanEnd(bold[0]) - text.getSpanStart(bold[0]));
        ForegroundColorSpan[] colour = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the last colour span is checked, since others may already lie on the text.
        assertEquals(Color.RED, colour[colour.length - 1].getForegroundColor());

        note.engine().undo();
        ShadowLooper.idleMainLooper();
        text = field.getText();
        assertEquals("Hello world", text.toString());
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Or-ing in the full alpha byte makes the check ignore a span's alpha: 0x00000000
            // becomes 0xFF000000, which is Color.BLACK.
            assertEquals(Color.BLACK, span.getForegroundColor() | 0xFF000000);
        }
        // The bold span is still there, so the undo took back only the colour.
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);

        // a size set on "Hello" is kept through save and reopen
        field.setSelection(0, 5);
        // Doubling the field's size on the first five characters is expected to save as a
        // RelativeSizeSpan of 2.
        textEditor.setTextSize(field.getTextSizeDp() * 2);
        note.tap(note.pageToWindow(500, 1300));
        assertTrue(note.save());
        note.close();
        NoteOnScreen reopened = new NoteOnScreen(note.dir);
        // The box is the first element of the reopened note's first page.
        Spanned saved = ((TextElement) reopened.holder(0).getElementLayer().getElementEngine().getElementManager()
                .getAllElements().get(0)).getText();
        assertEquals("Hello world", saved.toString());
        assertEquals(2f, saved.getSpans(0, 1, RelativeSizeSpan.class)[0].getSizeChange(), 0.01f);
    }
}
