/*
 * Computes the content bounds of a note page and renders page thumbnails, combining an element
 * layer file with a handwriting stroke file. Both entry points create the element engine and
 * stroke loader on first need and keep them in fields, so later calls on the same instance reuse
 * them and each call loads a page into them again. getContentRange merges element frames with
 * scaled stroke points and clamps the result to the page. getThumbnail renders elements into the
 * caller's bitmap, then paints strokes over them through an off-screen writing view.
 */
package app.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.draw.Element;

import com.hihonor.featurelayer.sharedfeature.note.utils.INotePageThumbnailHelper;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.element.core.ElementBounds;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import evretro.PathPoint;
import veldalor.EntryList;
import sticker.model.SizeUnit;

public class NotePageThumbnailHelper implements INotePageThumbnailHelper {

    private ElementEngine elementEngine;
    private GraffitiFileManager penEngine;

    @Override
    public Rect getContentRange(Context context, int width, int height, String filePath, String elementFilePath) {
        // A missing context or a non-positive size gives an empty Rect at the origin.
        if (context == null || width <= 0 || height <= 0) {
            return new Rect();
        }
        // Starts inverted so the first min and max replace it; if nothing is found, left stays
        // above right and the check at the end returns the whole page.
        Rect rect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        if (null == elementEngine) {
            elementEngine = new ElementEngine(context);
        }
        ElementBounds bounds = elementEngine.getBounds();
        // The engine is sized in pixels, while frames are read back in dp below so they match the
        // width and height arguments.
        bounds.setSize(Utils.dipToPx(context, width), Utils.dipToPx(context, height));
        elementEngine.getBounds().setVisibleSize(Utils.dipToPx(context, width), Utils.dipToPx(context, height));
        // Loaded with an empty workspace path, since only element frames are needed here.
        elementEngine.loadPage(elementFilePath, "");
        List<Element> layers = elementEngine.getElementManager().getAllElements();
        for (Element layer : layers) {
            // Casting to int truncates the frame edges toward zero.
            RectF layerRect = layer.getFrame().getRectF(SizeUnit.DP); // dp
            rect.left = (int)Math.min(rect.left, layerRect.left);
            rect.top = (int)Math.min(rect.top, layerRect.top);
            rect.right = (int)Math.max(rect.right, layerRect.right);
            rect.bottom = (int)Math.max(rect.bottom, layerRect.bottom);
        }
        Logger.i("NotePageThumbnailHelperImplPhone", "result after element = " + rect);
        if (null == penEngine) {
            penEngine = new GraffitiFileManager(context);
        }
        ArrayList<StrokeSegment> strokes = (ArrayList<StrokeSegment>) penEngine.loadStrokes(filePath);
        if (strokes != null) {
            for (StrokeSegment stroke : strokes) {
                // Erased strokes and strokes without the paint flag add nothing to the range.
                if (stroke.erased || !stroke.paint) {
                    continue;
                }
                EntryList list = stroke.getPath(); // 坐标归一化为0~1000，按宽度缩放
                if (list == null) {
                    continue;
                }
                for (PathPoint point : list.entries) {
                    // Example: with width 400, a point at posX 250 maps to 100 and one at posY 500
                    // maps to 200.
                    rect.left = (int)Math.min(rect.left, point.posX / 1000f * width);
                    rect.top = (int)Math.min(rect.top, point.posY / 1000f * width);
                    rect.right = (int)Math.max(rect.right, point.posX / 1000f * width);
                    rect.bottom = (int)Math.max(rect.bottom, point.posY / 1000f * width);
                }
            }
        }
        Logger.i("NotePageThumbnailHelperImplPhone", "result after ent = " + rect);
        // Clamps to the page; for example, left -5 becomes 0 and right 420 becomes 400 when width
        // is 400.
        rect.left = Math.max(rect.left, 0);
        rect.top = Math.max(rect.top, 0);
        rect.right = Math.min(rect.right, width);
        rect.bottom = Math.min(rect.bottom, height);
        // With no content, left is still Integer.MAX_VALUE and right is 0, so this branch returns
        // the full page rather than an empty rect.
        if (rect.left >= rect.right || rect.top >= rect.bottom) {
            return new Rect(0, 0, width, height);
        } else {
            return rect;
        }
    }

    @Override
    public Bitmap getThumbnail(Context context, int width, int height, String workspacePath, String filePath,
                               String elementPath, Bitmap outBitmap) {
        // Returns null without touching outBitmap.
        if (TextUtils.isEmpty(workspacePath)) {
            Logger.e("NotePageThumbnailHelperImplPhone", "getThumbnail failed, workSpace is empty!");
            return null;
        }
        // Element rendering is optional; load or render exceptions are only logged, and strokes
        // are still drawn afterwards.
        if (!TextUtils.isEmpty(elementPath)) {
            if (elementEngine == null) {
                elementEngine = new ElementEngine(context);
            }
            ElementBounds bounds = elementEngine.getBounds();
            bounds.setSize(Utils.dipToPx(context, width), Utils.dipToPx(context, height));
            elementEngine.getBounds().setVisibleSize(Utils.dipToPx(context, width), Utils.dipToPx(context, height));
            try {
                elementEngine.loadPage(elementPath, workspacePath);
                elementEngine.render(outBitmap, null, null);
            } catch (Exception e) {
                Logger.e("NotePageThumbnailHelperImplPhone", "getThumbnail failed");
            }
        } else {
            Logger.e("NotePageThumbnailHelperImplPhone", "getThumbnail failed, elementPath is empty!");
        }
        // Without a stroke file, the bitmap holds only the element layer.
        if (TextUtils.isEmpty(filePath)) {
            Logger.e("NotePageThumbnailHelperImplPhone", "getThumbnail failed, entPath is empty!");
            return outBitmap;
        }
        if (null == penEngine) {
            penEngine = new GraffitiFileManager(context);
        }
        HnNoteWritingViewPhone writingView = new HnNoteWritingViewPhone(context);
        writingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        writingView.setBackground(null);
        // The view takes its size from the output bitmap's pixels, not from the width and height
        // arguments.
        int widthPx = outBitmap.getWidth();
        int heightPx = outBitmap.getHeight();
        // Measuring and laying out before loading strokes gives the view a size for the scroll
        // layout and the drawing.
        writingView.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY));
        writingView.layout(0, 0, widthPx, heightPx);
        writingView.release();
        writingView.updateScrollLayout(0, heightPx, false, widthPx);
        StrokeBuffer hwrStrokeBuffer = new StrokeBuffer();
        // Strokes are read from the file into a new buffer on each call.
        hwrStrokeBuffer.strokes.addAll(penEngine.loadStrokes(filePath));
        writingView.loadBlob(hwrStrokeBuffer);

        // Draws strokes scaled to the whole bitmap, on top of any element content already rendered
        // there.
        writingView.drawBitmapScaled(outBitmap, new RectF(0, 0, widthPx, heightPx));

        return outBitmap;
    }

    @Override
    public void renderBitmapsForLayer(Context context, int width, int height, String workspacePath, String entPath,
                                      String ellayerPath, Bitmap elBmp, Bitmap entBmp, Bitmap outBitmap) {
        // Only outBitmap receives the drawing; elBmp and entBmp are not passed on, and the
        // returned bitmap is dropped.
        getThumbnail(context, width, height,workspacePath, entPath, ellayerPath, outBitmap);
    }
}
