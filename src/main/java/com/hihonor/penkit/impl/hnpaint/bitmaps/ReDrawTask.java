/*
 * Spreads bitmap redraws across 2, 4, 8 or 16 tasks, chosen by how many elements need redrawing.
 * Callers first pick the level with selectThreadLevel, then spread indexes with addToLeastLoaded,
 * then pass a latch from createLatch to dispatchTasks. dispatchTasks puts one task per queue on
 * ReDrawThreadPool. Each task redraws its queue's indexes through the renderer, then empties the
 * queue and counts down the latch; a task that sees the count reach zero calls finishHandwriting.
 * Queues, weights and level are static, so these calls share one set of state and must use the
 * same level.
 */
package com.hihonor.penkit.impl.hnpaint.bitmaps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.hihonor.penkit.impl.hnpaint.handwriting.ReDrawThreadPool;
import com.hihonor.penkit.impl.hnpaint.paint.PaintConfig;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Redraws a share of the pending bitmap indexes on a worker thread.
 */
class ReDrawTask extends Thread {
    static final String TAG = "ReDrawTask";

    /**
     * Level i runs THREAD_COUNTS[i] tasks once the element count reaches THREAD_REQUIREMENTS[i];
     * below 10000, two tasks still run.
     */
    static private final int[] THREAD_COUNTS = {2, 4, 8, 16};
    static private final int[] THREAD_REQUIREMENTS = {10000, 20000, 80000, 160000};

    /**
     * One index list and load total per queue, sized for the largest level of 16 and shared by
     * every task.
     */
    static private final ArrayList<Integer>[] pendingIndexes = new ArrayList[THREAD_COUNTS[3]];
    static private final int[] pendingWeights = new int[THREAD_COUNTS[3]];
    static private int RedrawThreadLevel = 0;

    static CountDownLatch createLatch() {
        // The latch count equals the number of tasks dispatchTasks creates at the same level.
        return new CountDownLatch(THREAD_COUNTS[RedrawThreadLevel]);
    }

    /**
     * Scans from the top level down, e.g. 25000 elements picks level 1 (4 tasks), and 5000 stays
     * at level 0.
     */
    static void selectThreadLevel(int redrawElements){
        RedrawThreadLevel = 0;
        for (int i=3; i>=0; i--){
            if (redrawElements >= THREAD_REQUIREMENTS[i]) {
                RedrawThreadLevel = i;
                break;
            }
        }
    }

    /**
     * Picks the active queue with the smallest total weight; -1 marks that no queue is chosen yet,
     * and ties go to the lowest queue because the test is strict.
     */
    static void addToLeastLoaded(int index, int weight){
        int queue = 0;
        int minimalWeight = -1;
        for (int i=0; i<THREAD_COUNTS[RedrawThreadLevel]; ++i){
            if ((pendingWeights[i] < minimalWeight) || (minimalWeight == -1)){
                minimalWeight = pendingWeights[i];
                queue = i;
            }
        }
        pendingWeights[queue] += weight;
        pendingIndexes[queue].add(index);
    }

    static void dispatchTasks(StrokeBitmapRenderer drawer, CountDownLatch latch, PaintConfig paintConfig){
        ReDrawThreadPool.getInstance().clearQueue();
        for (int i=0; i<THREAD_COUNTS[RedrawThreadLevel]; i++){
            // Each task gets its own Paint from paintConfig.
            ReDrawTask reDrawTask = new ReDrawTask(drawer, i, latch, paintConfig.createPaint());
            ReDrawThreadPool.getInstance().enqueue(reDrawTask);
        }
    }

    static {
        // All 16 slots get a list, so any level finds its queues ready.
        for (int i=0; i<THREAD_COUNTS[3]; i++){
            pendingIndexes[i] = new ArrayList<Integer>();
            pendingWeights[i] = 0;
        }
    }

    private final StrokeBitmapRenderer drawer;
    private final int taskIndex;
    private final CountDownLatch latch;
    private final Paint paint;

    /**
     * ReDrawTask
     *
     * @param drawer restore drawer
     * @param taskIndex index of the pending queue handled by this task
     * @param latch counted down when this task finishes
     * @param paint paint config
     */
    ReDrawTask(StrokeBitmapRenderer drawer, int taskIndex, CountDownLatch latch, Paint paint) {
        this.drawer = drawer;
        this.taskIndex = taskIndex;
        this.latch = latch;
        this.paint = paint;
    }

    @Override
    public void run() {
        Log.i(TAG, "ReDrawTask(" + taskIndex + ")  begin drawing " + pendingWeights[taskIndex]);
        // Redraws from a copy; the shared queue is emptied only after every index in it is drawn.
        ArrayList<Integer> temp = new ArrayList<Integer>();
        temp.addAll(pendingIndexes[taskIndex]);
        for (Integer index : temp) {
            drawer.redrawBitmap(index, new Canvas(),paint);
        }
        // Queue and weight are reset so the next round starts from empty queues.
        pendingIndexes[taskIndex].clear();
        pendingWeights[taskIndex] = 0;

        latch.countDown();
        // Only a task that finds the count at zero after its own countdown runs the finishing
        // step.
        if (latch.getCount() == 0) {
            drawer.finishHandwriting();
        }
        Log.i(TAG, "ReDrawTask(" + taskIndex + ")  end drawing");
    }
}
