/*
 * Renders a page's strokes with a caller-supplied thumbnail bitmap through a temporary writing
 * view, and reports the bounds of the visible strokes through a caller-supplied Rect. getThumbnail
 * either renders a given stroke list at once, or asks the page data loader to load the page and
 * blocks on a one-count latch. It waits until the load callback has rendered and counted down.
 * Both paths end in renderThumbnail, which sizes the view to the bitmap and scales stroke
 * coordinates from a 1000-unit design width to the page width.
 */
package app.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import evretro.PathPoint;
import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import veldalor.EntryList;

public class ThumbnailRenderer {
    private static final String LOG_TAG = "const";

    private static void renderThumbnail(Context context, Bitmap thumbBitmap, ArrayList<StrokeSegment> strokes,
        Rect contentRect, long startTime, int width, int height, int srcWidth) {
        // 创建临时视图用于渲染
        HnNoteWritingViewPhone view = new HnNoteWritingViewPhone(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackground(null);

        int bgWidth = thumbBitmap.getWidth();
        int bgHeight = thumbBitmap.getHeight();

        // 设置视图尺寸
        view.measure(View.MeasureSpec.makeMeasureSpec(bgWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(bgHeight, View.MeasureSpec.EXACTLY));
        // Measuring and laying out with exact sizes gives the view the bitmap's dimensions before
        // any strokes are loaded or drawn.
        view.layout(0, 0, bgWidth, bgHeight);

        view.release();
        view.updateScrollLayout(0, bgHeight, false, bgWidth);

        StrokeBuffer buffer = new StrokeBuffer();
        // The strokes are wrapped in a new buffer because loadBlob takes a buffer, not a list.
        buffer.strokes.addAll(strokes);
        // 加载笔画数据
        view.loadBlob(buffer);
        view.drawBitmapScaled(thumbBitmap, new RectF(0, 0, bgWidth, bgHeight));

        // 计算实际内容尺寸
        for (StrokeSegment segment : strokes) {
            // Erased or non-painting segments are still loaded into the view but are left out of
            // the content bounds.
            if (segment.erased || !segment.paint) {
                continue;
            }
            EntryList entryList = segment.getPath();
            if (entryList == null) {
                continue;
            }
            for (PathPoint entry : entryList.entries) {
                // 将设计坐标转换到实际坐标
                contentRect.left = (int) Math.min(contentRect.left, (entry.posX / srcWidth) * width);
                // Y is also scaled by the width ratio, which keeps the scaling uniform instead of
                // stretching to the page height.
                contentRect.top = (int) Math.min(contentRect.top, (entry.posY / srcWidth) * width);
                contentRect.right = (int) Math.max(contentRect.right, (entry.posX / srcWidth) * width);
                contentRect.bottom = (int) Math.max(contentRect.bottom, (entry.posY / srcWidth) * width);
            }
        }

        Logger.i(LOG_TAG, "result after ent = " + contentRect);

        // 确保矩形在有效范围内
        contentRect.left = Math.max(contentRect.left, 0);
        contentRect.top = Math.max(contentRect.top, 0);
        contentRect.right = Math.min(contentRect.right, width);
        contentRect.bottom = Math.min(contentRect.bottom, height);
        if ((contentRect.left >= contentRect.right) || (contentRect.top >= contentRect.bottom)) {
            contentRect.set(0, 0, width, height);
        }

        Log.i(LOG_TAG, "getThumbnail end, getThumbnail cost " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void getThumbnail(Context context, Bitmap thumbnail, RectF pageRect, PageData pageData,
        ArrayList<StrokeSegment> pathInfo, PageDataLoadHelper dataLoadHelper, Rect contentRect) {
        long startTime = System.currentTimeMillis();
        // A null pathInfo selects the asynchronous path that reads strokes from the page's ent
        // file.
        String str = pathInfo == null
            ? "use ent file, entPath:" + pageData.getEntPath()
            : "use pathInfo, pathInfo size: " + pathInfo.size();
        Log.i(LOG_TAG, "getThumbnail start, " + str);
        final int width = (int) pageRect.width();
        final int height = (int) pageRect.height();
        // Stroke coordinates are in a 1000-unit design width; renderThumbnail divides by this
        // value and multiplies by the page width.
        int srcWidth = 1000;

        if (pathInfo != null) {
            renderThumbnail(context, thumbnail, pathInfo, contentRect, startTime, width, height, srcWidth);
        } else {
            // The latch lets this thread wait for the loader callback, which does the rendering
            // and then counts down once.
            CountDownLatch latch = new CountDownLatch(1);
            dataLoadHelper.requestLoad(pageData,
                pdf -> renderThumbnailAsync(context, thumbnail, contentRect, startTime, width, height, srcWidth,
                    latch, pdf));
            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interrupt, the wait ends early and the method returns even if rendering has
                // not happened yet.
                Logger.e(LOG_TAG, e.getMessage());
            }
        }
        Log.i(LOG_TAG, "getThumbnail end");
    }

    private static void renderThumbnailAsync(Context context, Bitmap thumbBitmap, Rect contentRect, long startTime,
        int width, int height, int srcWidth, CountDownLatch latch, PageData pdf) {
        StrokeBuffer buffer = (StrokeBuffer) pdf.getStrokeBuffer();
        // With a missing or empty stroke buffer, nothing is rendered and contentRect keeps its
        // seeded value.
        if (null != buffer && buffer.strokes.size() > 0) {
            renderThumbnail(context, thumbBitmap, buffer.strokes, contentRect, startTime, width, height, srcWidth);
        }
        // The count-down runs whether or not anything was rendered, which is what releases the
        // thread waiting in getThumbnail.
        latch.countDown();
    }
}
