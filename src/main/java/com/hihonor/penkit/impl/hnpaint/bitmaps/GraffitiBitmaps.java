/*
 * Keeps a grid of tile bitmaps, five to a row, with each tile's pixel offset, in two parallel
 * lists indexed by row * rowPages + col; colPages holds the number of tile rows.
 * configureFromSizes and adaptiveContentBitmap set the tile size and row count, then call
 * initBitmaps. initBitmaps splits the rows into batches of 100, runs them on TaskExecutor and
 * waits up to three seconds for them. adaptiveContentBitmap also appends whole rows when the
 * content grows taller than the grid, capped at 500 rows. getBitmap and getCoordinate read one
 * entry by index and return null out of range.
 */
package com.hihonor.penkit.impl.hnpaint.bitmaps;

import android.graphics.Bitmap;
import android.util.Log;

import com.hihonor.penkit.impl.hnpaint.handwriting.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Grid of page bitmaps with their coordinates.
 */
public class GraffitiBitmaps {
    private static final String TAG = "HnGraffitiBitmaps";
    /**
     * Entry i here is the top-left offset of bitmaps entry i; both lists are cleared and filled
     * together.
     */
    final private ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
    final private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Batches queued by initBitmaps, handed to TaskExecutor.removeRunnableInfo at the start of the
     * next rebuild.
     */
    private LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Unscaled tile side; created bitmaps and their offsets use this value times scale.
     */
    int bitmapHeight;
    int bitmapWidth;

    /**
     * Tiles per row; tile (row, col) sits at index row * 5 + col.
     */
    final int rowPages = 5;

    /**
     * Number of tile rows, held at or below 500 by configureFromSizes and adaptiveContentBitmap.
     */
    int colPages;

    // Records of size of bitmaps.
    int realWidth;
    int realHeight;

    // Scale factor applied to bitmap width and height.
    private float scale = 1.0f;

    /**
     * Coordinate class
     *
     */
    class Coordinate {
        int left;
        int top;

        /**
         * The constructor of the coordinate class
         *
         * @param left
         * @param top
         */
        Coordinate(int left, int top) {
            this.left = left;
            this.top = top;
        }
    }

    public GraffitiBitmaps(){
    }

    /**
     * getBitmapCount
     *
     * @return int
     */
    int getBitmapCount() {
        return bitmaps.size();
    }

    /**
     * reset
     */
    public void reset() {
        // Only sizes and the row count are zeroed; the lists and scale keep their values, and with
        // zero sizes a later initBitmaps creates no tiles.
        realWidth = 0;
        realHeight = 0;
        colPages = 0;

        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    /**
     * initBitmaps
     */
    void initBitmaps() {
        bitmaps.clear();
        coordinates.clear();
        // Batches queued by the previous rebuild are passed to the executor for removal before new
        // ones are queued.
        TaskExecutor.getInstance().removeRunnableInfo(pendingTasks);

        Log.e(TAG, "initBitmaps mColPages:" + colPages + "  mRowPages:" + rowPages +
                " mRealWidth:" + realWidth + "  mRealHeight:" + realHeight + "  mBitmapWidth:" + bitmapWidth + "  mBitmapHeight:" + bitmapHeight);
        final int pageNumber = 100;
        // One batch per started 100 rows, e.g. 250 rows gives 250 / 100 + 1 = 3 batches; 200 rows
        // also gives 3, the last covering no rows.
        int aveTime = colPages / pageNumber + 1;
        // One count per batch, so the wait below ends once every batch has run.
        CountDownLatch latch = new CountDownLatch(aveTime);
        for (int m = 1; m <= aveTime; m++) {
            final int startIndex = (m - 1) * pageNumber; // startIndex range: {0, aveTime * pageNumber}
            final int endIndex = m * pageNumber; // endIndex range: {pageNumber, (aveTime + 1) * pageNumber}
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int bitmapWidth = (int) (GraffitiBitmaps.this.bitmapWidth * scale);
                    int bitmapHeight = (int) (GraffitiBitmaps.this.bitmapHeight * scale);
                    // Each batch stops at its own end or at the last row, whichever comes first.
                    for (int row = startIndex; row < colPages && row < endIndex; row++) {
                        for (int col = 0; col < rowPages; col++) {
                            // Top to Bottom, from Left to Right.
                            int index = row * rowPages + col;
                            // ArrayList.add(index, ...) throws when index exceeds the size, so a
                            // tile whose earlier indexes are not yet filled is logged and skipped.
                            if (bitmaps.size() < index || coordinates.size() < index) {
                                Log.w(TAG, "initBitmap run: invalid index: " + index + ",mBitmaps.size: " + bitmaps.size()
                                        + ",mBitmapCoordinate.size: " + coordinates.size());
                            } else {
                                // Bitmap.createBitmap rejects non-positive sizes, so a zero size
                                // (after reset, for example) yields no tiles.
                                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                                    continue;
                                }
                                bitmaps.add(index,
                                        Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444));
                                // Offsets use the scaled size, e.g. row 2, col 3 with a 200-pixel
                                // tile and scale 1 gives (600, 400).
                                coordinates.add(index, new Coordinate(col * bitmapWidth, row * bitmapHeight));
                            }
                        }
                    }
                    // Counted down even for a batch that had no rows, so the latch can reach zero.
                    latch.countDown();
                }
            };
            pendingTasks.add(runnable);
            TaskExecutor.getInstance().execute(runnable);
        }
        try {
            // The result of await is not checked, so after three seconds the method returns even
            // if batches are still adding tiles.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "ReDraw fail");
        }
    }

    /**
     * hasBitmaps
     *
     * @return boolean
     */
    boolean hasBitmaps() {
        return bitmaps.size() > 0;
    }

    boolean isFull() {
        final int maxPage = 500;
        return colPages >= maxPage;
    }

    /**
     * coordToIndex
     *
     * @param x
     * @param y
     * @return int
     */
    int coordToIndex(int x, int y) {
        // x is the row and y the column; e.g. (2, 3) maps to 13, and anything outside the grid
        // gives -1.
        if (x < 0 || x >= colPages || y < 0 || y >= rowPages) {
            return -1;
        }
        return x * rowPages + y;
    }

    /**
     * Reads only bitmapSizes[1] as a height, so the array needs at least two entries. Rows are
     * that height divided by 200 and rounded up, capped at 500, with 200-pixel tiles across a
     * 1000-pixel width. For example, 450 gives 3 rows and realHeight 600.
     */
    public void configureFromSizes(long[] bitmapSizes) {
        final int aspectRatio = 1000;
        final int resolution = 200;
        final int maxPage = 500;

        // Adding just under one before truncating rounds up: 450 / 200 = 2.25 becomes 3, while 400
        // stays 2.
        long bitmapPages = (long) (bitmapSizes[1] / 200.0 + 0.9999999999);
        // Adds one more row if the rounded count still leaves part of the height uncovered.
        if (bitmapSizes[1] > 200 * bitmapPages) {
            bitmapPages += 1;
        }
        if (bitmapPages > maxPage) {
            bitmapPages = maxPage;
        }
        realWidth = aspectRatio;
        realHeight = resolution * ((int)bitmapPages);
        bitmapWidth = resolution;
        bitmapHeight = resolution;

        colPages = (int)bitmapPages;
        // The current scale is kept, so the tiles are built at 200 times scale.
        initBitmaps();
    }

    /**
     * getBitmap
     *
     * @param page
     * @return Bitmap
     */
    Bitmap getBitmap(int page) {
        if (page < 0 || page >= bitmaps.size()) {
            return null;
        }
        return bitmaps.get(page);
    }

    /**
     * adaptiveContentBitmap
     *
     * @param width   content width
     * @param height  content height
     * @param noFill  skip adding bitmaps after re-initialization
     * @param scaleTo NoteBitmapLayout scale
     */
    void adaptiveContentBitmap(int width, int height, boolean noFill, float scaleTo) {
        // A zero width or height leaves the grid as it is.
        if ((width == 0) || (height == 0)) {
            return;
        }

        // A width or scale change rebuilds the grid for the existing row count, with the tile side
        // one fifth of the width, e.g. 1080 * 200 / 1000 = 216.
        if (width != realWidth || Float.compare(scale, scaleTo) != 0) {
            scale = scaleTo;
            final int aspectRatio = 1000;
            final int resolution = 200;
            realWidth = width;
            bitmapWidth = realWidth * resolution / aspectRatio;
            bitmapHeight = realWidth * resolution / aspectRatio;

            Log.i(TAG, "init mBitmapWidth:" + bitmapWidth + "  mBitmapHeight:" + bitmapHeight);
            initBitmaps();

            // With noFill, a rebuild ends here; without a rebuild, growth below still runs.
            if (noFill) {
                return;
            }
        }

        if (isFull()) {
            return;
        }

        // Existing rows already cover the height, e.g. 3 rows of 216 cover 648, so a height of 600
        // adds nothing.
        if (height <= colPages * bitmapHeight) return;

        // Rows needed are height / bitmapHeight + 1, e.g. 1000 / 216 + 1 = 5, measured with the
        // unscaled tile height.
        int additionalLines = height / bitmapHeight + 1;
        int oldNumPages = colPages;
        final int maxPage = 500;
        if (additionalLines > maxPage) additionalLines = maxPage;

        int scaledBitmapWidth = (int) (bitmapWidth * scale);
        int scaledBitmapHeight = (int) (bitmapHeight * scale);
        // New rows are appended at the end in row-major order, so list positions match row * 5 +
        // col only when earlier rows are complete.
        for (int row = oldNumPages; row < additionalLines; row++) {
            for (int col = 0; col < rowPages; col++) {
                if (scaledBitmapWidth <= 0 || scaledBitmapHeight <= 0) {
                    continue;
                }
                Bitmap createdBitmap =
                        Bitmap.createBitmap(scaledBitmapWidth, scaledBitmapHeight, Bitmap.Config.ARGB_4444);
                bitmaps.add(createdBitmap);
                coordinates.add(new Coordinate(col * scaledBitmapWidth, row * scaledBitmapHeight));
            }
        }

        // realHeight changes only when rows were needed.
        realHeight = height;

        colPages = additionalLines;
        Log.e(TAG, "after adaptiveContentBitmap mColPages:" + colPages + "  mRowPages:" + rowPages +
                " mRealWidth:" + realWidth + "  mRealHeight:" + realHeight + "  mBitmapWidth:" + bitmapWidth + "  mBitmapHeight:" + bitmapHeight);
        return;
    }

    /**
     * getCoordinate
     *
     * @param index
     * @return Coordinate
     */
    Coordinate getCoordinate(int index) {
        if (index < 0 || index >= coordinates.size()) {
            return null;
        }
        return coordinates.get(index);
    }

    /**
     * clearBitmaps
     */
    void clearBitmaps() {
        // Only the bitmaps are cleared; coordinates and colPages keep their values.
        if (bitmaps != null) {
            bitmaps.clear();
        }
    }
}
