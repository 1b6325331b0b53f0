/*
 * A handwriting canvas built on HnGraffitiView that keeps the note's paint mode, pen color and
 * note id, and passes paint settings on to the superclass. On each redraw it reports the pen color
 * to the shared NoteManager while in stroke mode, then draws highlight rectangles scaled to the
 * view's width. configurePaint sets the mode and color that onDraw reads, setNoteId names the note
 * being reported, and setSearchRect supplies the rectangles. The other interface methods either
 * call the superclass directly or do nothing.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.penkit.impl.hnpaint.handwriting.HnGraffitiView;
import com.hihonor.penkit.impl.hnpaint.penkity.PaintInfo;
import com.hihonor.penkit.impl.note.manager.NoteManager;
import com.hihonor.penkit.impl.note.penkite.WritingCallback;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.penkit.PenKitListener;
import com.hihonor.penkit.impl.utils.Utils;
import com.hihonor.penkit.impl.utils.WindowConstants;

import java.util.ArrayList;
import java.util.List;

public class HnNoteWritingView extends HnGraffitiView implements IPenColor, WritingCallback,
        ZoomLayout.ZoomListener, ZoomLayout.ZoomCallback, PenKitListener, WindowConstants {
    private static final String TAG = "HnNoteWritingView";

    /**
     * Holds 0 until configurePaint runs, so onDraw skips the color update before the first
     * configuration.
     */
    private int paintMode;

    private String noteId;

    private int penColor;

    /**
     * Starts empty, so no highlight rectangles are drawn until setSearchRect supplies a list.
     */
    private List<RectF> searchRects = new ArrayList<>();

    public HnNoteWritingView(Context context) {
        this(context, null);
    }

    @Override
    public void onScale(float scale) {
    }

    public HnNoteWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnNoteWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint mode 1: drawing strokes
        if (paintMode == 1) {
            // Runs on every redraw in stroke mode, so the manager keeps holding the last
            // configured color; noteId stays null until setNoteId is called.
            NoteManager.getInstance().updatePenColor(noteId, penColor);
        }

        // Taking the scale from the current width keeps the rectangles lined up with the
        // handwriting as the view is resized.
        float scale = Utils.getHandWritingScale(getWidth());

        Utils.drawRectToCanvas(getContext(), canvas, searchRects, scale);
    }

    @Override
    public int getPenColor(int penId) {
        return 0;
    }

    public void configurePaint(int paintMode, float penSize, int penType, int penColor,
            int eraseSize) {
        // The color is stored even in erase mode, where it is not applied to the paint, so onDraw
        // can report it after a later switch back to stroke mode.
        this.penColor = penColor;
        this.paintMode = paintMode;

        setPaint(paintMode);
        // paint mode 0: erasing
        if (paintMode == 0) {
            // In erase mode penSize becomes the eraser width, truncated toward zero (12.7 gives
            // 12).
            setEraseStroke((int) penSize);
        } else {
            setPaintWidth(penSize);
            setPaintColor(penColor);
        }
    }

    @Override
    public void undo() {
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
    }

    @Override
    public void clearStrokes() {
        super.clearStrokes();
    }

    @Override
    public boolean canUndo() {
        return super.canUndo();
    }

    @Override
    public void onZoomStart() {

    }

    @Override
    public void onZoomEnd() {

    }

    @Override
    public void setSupportFinger(boolean suppot) {
        super.setSupportFinger(suppot);
    }

    @Override
    public PaintInfo getPaintInfo() {
        return super.getPaintInfo();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, RectF bitmapRect) {
        super.drawBitmap(bitmap,bitmapRect);
    }

    @Override
    public boolean isEraseMode() {
        return super.isEraseMode();
    }

    @Override
    public boolean isFingerSupported() {
        return super.isFingerSupported();
    }

    @Override
    public void onScaleChanged(float scale) {
        updateHandWritingScale(getWidth());
    }

    @Override
    public void setNoteId(String noteId) {
        super.setNoteId(noteId);
        // Kept here because onDraw needs it to address NoteManager.
        this.noteId = noteId;
    }

    @Override
    public void onPageChanged() {
    }

    public void setSearchRect(List<RectF> rectFS) {
        // Stores the caller's list without redrawing, so the new rectangles show on the next draw.
        searchRects = rectFS;
    }

    @Override
    public void onNoteLoaded() {

    }
}
