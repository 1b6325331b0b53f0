package com.hihonor.penkit.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the example host under Robolectric (see the README): -Dnote.dir=FOLDER -Dpng=FILE.
 * Prints the note's pages and the reading position (the page on screen), and writes the window to FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostMain {
    @Test
    public void run() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, System.getProperty("note.dir"));
        NoteHostActivity activity = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("pages: " + activity.getNoteFolder().getPageIdList());
        System.out.println("on screen: " + activity.getEngine().getPdfReadPosition());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.getEngine().release();
    }
}
