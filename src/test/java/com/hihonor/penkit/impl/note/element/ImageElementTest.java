/*
 * Places an image with addImage or addDragImage and drives it with simulated touches. The tests
 * cover dragging to move and resize, the rectangle crop from its action mode, repeated long
 * presses, a missing file and the page thumbnail. Results are read from the saved sticker
 * template, from files on disk, from shared preferences and from rendered pixels, which is why
 * native graphics mode is used. A fresh note is opened in a temporary folder before each test.
 * only returns the one saved element and fails when nothing was saved or when more than one
 * element was.
 */
package com.hihonor.penkit.impl.note.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.impl.note.element.view.image.clip.ClipImageView;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

/**
 * Images on a page as the host puts them there with INoteEditor.addImage, and what a finger does to them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageElementTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NoteOnScreen note;

    @Before
    public void open() throws Exception {
        note = new NoteOnScreen(tmp.newFolder());
    }

    @Test
    public void anImageMovedAndResizedByHandIsSavedWhereItWasLeft() throws Exception {
        note.editor().addImage(note.png("photo.png", 300, 300), 400, 500);
        ShadowLooper.idleMainLooper();
        DragImageView image = note.onPage(DragImageView.class);
        assertNotNull(image);
        // zoom converts the window pixels a finger moves into page pixels.
        float zoom = note.pagePixelsPerWindowPixel();

        // Dragging the picture moves the image, while dragging the right-edge handle changes only
        // its width.
        note.drag(note.centerOf(image.getChildView()), 30, 15);
        View rightEdge = image.findViewById(R.id.btn_width_right);
        note.drag(note.centerOf(rightEdge), -20, 0);
        note.save();

        ElementPosition saved = only(note.savedElements()).getPositionBean();
        // 300x300 is shown 495 px wide around (400, 500); the finger moved it by 30/15 window px and narrowed it by 20
        assertEquals(152 + 30 * zoom, saved.getTransX(SizeUnit.PX), 2);
        assertEquals(252 + 15 * zoom, saved.getTransY(SizeUnit.PX), 2);
        assertEquals(495 - 20 * zoom, saved.getWidth(SizeUnit.PX), 2);
        // The height is compared exactly because only the right edge was dragged.
        assertEquals(495, saved.getHeight(SizeUnit.PX));
    }

    @Test
    public void aRectangleCropSavesTheCutOutPicture() throws Exception {
        note.editor().addImage(note.png("photo.png", 300, 300), 400, 500);
        ShadowLooper.idleMainLooper();
        DragImageView image = note.onPage(DragImageView.class);
        note.tap(note.centerOf(image.getChildView()));
        // Tapping the picture opens its action mode, which is read from a private field, and the
        // rectangle crop item is picked from it.
        NoteOnScreen.pick((ActionMode) ReflectionHelpers.getField(image, "actionMode"), R.id.rectangleCrop);

        ClipImageView clip = note.onPage(ClipImageView.class);
        View picture = image.getChildView();
        // The crop box is dragged 30 window px inward, starting 5 px inside the picture's top-left
        // corner. The crop is then confirmed with ok from the clip view's own action mode.
        note.drag(note.toWindow(picture, 5, 5), 30, 30);
        NoteOnScreen.pick((ActionMode) ReflectionHelpers.getField(clip, "mActionMode"), R.id.ok);
        note.save();

        StickerElement saved = only(note.savedElements());
        int width = saved.getPositionBean().getWidth(SizeUnit.PX);
        // The saved element must lose more than 50 px of its 495 px width and must stay square.
        assertTrue("cropped to " + width, width < 495 - 50);
        assertEquals(width, saved.getPositionBean().getHeight(SizeUnit.PX));
        File picked = new File(saved.getAttachData().get(0).resolvePath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, so the saved file's pixel width is read without loading the
        // picture. It must be narrower than the 300 px source, which shows the cut-out pixels
        // themselves were written rather than only a smaller frame.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.getPath(), size);
        assertTrue("saved picture " + size.outWidth, size.outWidth > 0 && size.outWidth < 300);
    }

    @Test
    public void longPressesOnAnImageBeingEditedKeepOnePictureInTheSavedElement() throws Exception {
        note.editor().addImage(note.png("photo.png", 300, 300), 400, 600);
        ShadowLooper.idleMainLooper();
        // Page point (500, 1300) lies below the image, so taps there end editing.
        float[] blank = note.pageToWindow(500, 1300);
        note.tap(blank);
        float[] image = note.pageToWindow(400, 600);
        note.longPress(image);
        // the page asks the image being edited whether a long press is on it
        note.longPress(image);
        note.longPress(image);
        note.tap(blank);
        note.save();

        // Even after three long presses during editing, the saved element must hold exactly one
        // attachment.
        assertEquals(1, only(note.savedElements()).getAttachData().size());
    }

    @Test
    public void aMissingImageFileIsReportedAndNothingIsPlaced() throws Exception {
        // Error reports are read from the stylus_settings preferences, and the value stored under
        // element_error_code_3 must be positive after the failed add.
        SharedPreferences reports = RuntimeEnvironment.getApplication()
                .getSharedPreferences("stylus_settings", Context.MODE_PRIVATE);
        // The file does not exist, so there is nothing to decode.
        note.editor().addImage(Uri.fromFile(new File(tmp.getRoot(), "gone.png")), 400, 500);
        ShadowLooper.idleMainLooper();

        assertNull(note.onPage(DragImageView.class));
        // error 3: the picture could not be decoded
        assertTrue(reports.getLong("element_error_code_3", 0) > 0);
        note.save();
        // With no element placed, saving leaves no template to read back.
        assertNull(note.savedElements());

        // dropped on the page, it leaves no empty picture file behind either
        note.editor().addDragImage(Uri.fromFile(new File(tmp.getRoot(), "gone.png")), 400, 500, null, note.pageId());
        File[] workspace = new File(note.folder().getNoteParams().getWorkSpasePath()).listFiles();
        // A workspace that cannot be listed is treated as empty, and every file that is present
        // must be non-empty.
        for (File file : workspace == null ? new File[0] : workspace) {
            assertTrue(file.getName() + " is empty", file.length() > 0);
        }
    }

    @Test
    public void aPlacedImageShowsInThePageThumbnail() throws Exception {
        note.editor().addImage(note.png("photo.png", 300, 300), 400, 500);
        ShadowLooper.idleMainLooper();
        // Tapping empty page below the image ends editing before the thumbnail is drawn.
        note.tap(note.pageToWindow(500, 1300));

        // The thumbnail is full page size and its source rect covers the whole page, so page point
        // (400, 500), the image's centre, falls on the same pixel, which must be pure red.
        Bitmap thumbnail = Bitmap.createBitmap(NoteFolder.PAGE_WIDTH, NoteFolder.PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        note.editor().getThumbnailWithoutSearch(note.pageId(),
                new RectF(0, 0, NoteFolder.PAGE_WIDTH, NoteFolder.PAGE_HEIGHT), thumbnail);
        assertEquals(Color.RED, thumbnail.getPixel(400, 500));
    }

    private static StickerElement only(StickerTemplate template) {
        assertNotNull("nothing saved", template);
        assertEquals(1, template.getElements().size());
        return template.getElements().get(0);
    }
}
