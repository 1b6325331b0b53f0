package com.hihonor.penkit.example;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.NoteBuilder;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;

import java.io.File;

/**
 * The example host: opens the note folder named by the intent's "note_dir" extra and shows its pages in edit mode.
 */
public class NoteHostActivity extends Activity {
    public static final String EXTRA_NOTE_DIR = "note_dir";

    private NoteFolder noteFolder;
    private IHnNoteEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteFolder = new NoteFolder(new File(getIntent().getStringExtra(EXTRA_NOTE_DIR)));
        engine = new NoteBuilder(this)
                .setPageDataManager(noteFolder)
                .setAttachManager(noteFolder)
                .setNoteParams(noteFolder.getNoteParams())
                .setNodeMode(EnumNoteMode.EDIT_ALL)
                .build();
        setContentView(engine.initNotePageView().getView());
    }

    public NoteFolder getNoteFolder() {
        return noteFolder;
    }

    public IHnNoteEngine getEngine() {
        return engine;
    }
}
