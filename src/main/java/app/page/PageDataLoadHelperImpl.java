/*
 * Loads a page's strokes and element layer on a background thread and hands the filled page to
 * every listener that asked for it. requestLoad keeps one listener set per page id, and only the
 * first request for an id posts a load to the background handler. That load fills the PageData
 * from the pen and element engines, then posts back to the main looper, which calls each listener
 * waiting on that id and drops the entry. The waiters map is shared by requestLoad, cancelLoad and
 * that main-looper callback. An engine that has not been set leaves its part of the page unfilled.
 */
package app.page;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;


import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageLoadListener;
import ralletra.PenEngine;
import sticker.model.StickerHelper;

public class PageDataLoadHelperImpl implements PageDataLoadHelper {

    /**
     * Pending listeners keyed by page id. While a key is present, a load for that page is queued
     * or running, so later requests join it instead of starting another.
     */
    private final Map<String, Set<PageLoadListener>> waiters = new HashMap<>();
    /**
     * setPenEngine casts its argument to this type, so a PenEngine of any other class throws
     * ClassCastException there.
     */
    private GraffitiFileManager penEngine;
    private ElementEngine elementEngine;
    private Handler loadHandler;
    private final HandlerThread loadThread;
    private String workSpaceId;


    private final Handler mainHandler;

    public PageDataLoadHelperImpl(String workSpaceId) {
        this.workSpaceId = workSpaceId;
        loadThread = new HandlerThread("data_loaded_thread");
        loadThread.start();
        Looper looper = loadThread.getLooper();
        // getLooper can return null if the thread is no longer alive. loadHandler then stays null
        // and startLoad does nothing, so requests are recorded but never answered.
        if (looper != null) {
            loadHandler = new Handler(looper);
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private StickerHelper findPenData(String pageId) {
        if (elementEngine == null) {
            return null;
        }
        // A failed loadPage gives a null element layer, not an empty one.
        boolean isResult = elementEngine.loadPage(pageId, workSpaceId);
        return isResult ? elementEngine.getElementLayerInfo() : null;
    }

    private PageData fillPageData(PageData pageData) {
        String entPath = pageData.getEntPath();
        if (penEngine != null) {
            StrokeBuffer strokeBuffer = new StrokeBuffer();
            strokeBuffer.strokes.addAll(penEngine.loadStrokes(entPath));
            pageData.setStrokeBuffer(strokeBuffer);
        }
        // The page's element path, not its id, is what findPenData passes to loadPage.
        pageData.setElementLayerInfo(findPenData(pageData.getElementPath()));
        return pageData;
    }

    private void notifyWaiters(PageData pageData) {
        // Listeners run on the main thread, and the lookup and removal happen there too.
        mainHandler.post(() -> {
            final String pageId = pageData.getPageId();
            Set<PageLoadListener> collectors = waiters.get(pageId);
            if (collectors != null) {
                for (PageLoadListener collector : collectors) {
                    collector.onPageDataLoadFinish(pageData);
                }
            }
            // The entry is removed after the callbacks, so a later request for the same id starts
            // a fresh load.
            waiters.remove(pageId);
        });
    }

    private void startLoad(PageData pageData) {
        if (loadHandler != null) {
            loadHandler.post(() -> {
                // fillPageData fills and returns the same PageData instance the caller passed in.
                PageData loadedData = fillPageData(pageData);
                notifyWaiters(loadedData);
            });
        }
    }

    @Override
    public void release() {
        Log.i("PageDataLoadHelper", "releaseThreadResource.");
        if (mainHandler != null) {
            // Drops queued deliveries, so their listeners are never called. A load already running
            // on the background thread still posts its result afterwards.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (loadThread != null) {
            loadThread.quitSafely();
        }
    }

    @Override
    public void requestLoad(PageData pageData, PageLoadListener collector) {
        String pageId = pageData.getPageId();
        // A null or empty id is ignored, and its listener is never called.
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        Set<PageLoadListener> collectors = waiters.get(pageId);
        if (collectors != null) {
            // The set is a HashSet, so adding the same listener twice for one page gives a single
            // callback.
            collectors.add(collector);
        } else {
            collectors = new HashSet<>();
            collectors.add(collector);
            waiters.put(pageId, collectors);
            startLoad(pageData);
        }
    }

    @Override
    public void cancelLoad(String pageId, PageLoadListener collector) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        Set<PageLoadListener> collectors = waiters.get(pageId);
        if (collectors == null) {
            return;
        }
        // Only the listener is removed. The load still runs, and the entry stays, possibly empty,
        // until the result is delivered.
        collectors.remove(collector);
    }

    @Override
    public void setElementEngine(ElementEngine engine) {
        elementEngine = engine;
    }

    @Override
    public void setPenEngine(PenEngine penEngine) {
        this.penEngine = (GraffitiFileManager) penEngine;
    }
}
