package com.hihonor.penkit.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.NoteBuilder;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.featurelayer.sharedfeature.note.view.IHnNoteView;

import java.io.File;

/**
 * The example host: opens the note folder named by the intent's "note_dir" extra and shows its pages in edit mode.
 */
public class NoteHostActivity extends Activity {
    public static final String EXTRA_NOTE_DIR = "note_dir";

    private NoteFolder noteFolder;
    private IHnNoteEngine engine;
    private IHnNoteView noteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "note_dir" extra is required; without it new File(null) throws NullPointerException.
        noteFolder = new NoteFolder(new File(getIntent().getStringExtra(EXTRA_NOTE_DIR)));
        // The folder is both page data manager and attach manager, so paths the engine records are
        // the ones loadPageParamsByUuid resolves.
        engine = new NoteBuilder(this)
                .setPageDataManager(noteFolder)
                .setAttachManager(noteFolder)
                .setNoteParams(noteFolder.getNoteParams())
                .setNodeMode(EnumNoteMode.EDIT_ALL)
                .build();
        // The page view is made from the built engine and becomes the window's content.
        noteView = engine.initNotePageView();
        setContentView(noteView.getView());
        // the app's current pen (the page view reads it when it shows a page)
        engine.getNoteEditor().getToolBoxEditor().setPaint(new PaintParams(1, 1, Color.BLACK, 0, 5f));
        // the engine tells the app when it starts and finishes saving (it needs a listener to save)
        engine.getNoteEditor().setSaveStatusListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean success) {
            }
        });
    }

    public NoteFolder getNoteFolder() {
        return noteFolder;
    }

    public IHnNoteEngine getEngine() {
        return engine;
    }

    public IHnNoteView getNoteView() {
        return noteView;
    }
}
