package com.hihonor.penkit.example;

import android.graphics.Bitmap;

import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the example host under Robolectric (see the README): -Dnote.dir=FOLDER -Dpng=FILE.
 * Prints the note's pages and the reading position (the page on screen), and writes the window to FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostMain {
    /**
     * Both note.dir and png must be set; without them File or FileOutputStream gets null and
     * throws NullPointerException.
     */
    @Test
    public void run() throws IOException {
        // opens the note and waits until its first page is shown with its data, read on the engine's threads
        NoteOnScreen note = new NoteOnScreen(new File(System.getProperty("note.dir")));
        NoteHostActivity activity = note.activity;
        System.out.println("pages: " + activity.getNoteFolder().getPageIdList());
        System.out.println("on screen: " + activity.getEngine().getPdfReadPosition());
        Bitmap bitmap = NoteOnScreen.pixels(note.window());
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            // PNG is lossless; the quality 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Released only after the window has been written to the file.
        activity.getEngine().release();
    }
}
