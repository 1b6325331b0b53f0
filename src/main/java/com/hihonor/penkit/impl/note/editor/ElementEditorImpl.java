/*
 * Tracks the element view currently being edited on a note page and forwards bitmap refreshes and
 * ink restoration to it. The constructor registers an edit listener under the note id. On edit
 * start it records the DragView, hands text views to the text style editor and wires image views
 * to inkCallback. On edit stop it drops the view and clears the undo/redo edit tasks. The refresh
 * methods do nothing while no view is being edited, and some act only on one view subclass.
 * Clicking an ink item on an image runs restoreInkImage: the skeleton processor turns the bitmap
 * into lines, the result processor draws them on the page, and the restoration-running flag is
 * cleared.
 */
package com.hihonor.penkit.impl.note.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.note.editor.IElementEditModeListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.IElementEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ITextEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationOperatorListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationResultListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkStartAnimationListener;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiIoOperator;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiImageOperator;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.data.ImagePoint;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.animation.ImageEditOverlay;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.impl.note.element.view.math.DragMathView;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;

import java.util.List;

import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;

import beltanix.CacheItem;

public class ElementEditorImpl implements IElementEditor, ElementParamsObserver {
    private final TextStyleEditor textEditor = new TextStyleEditor();
    // 当前view
    private DragView currentView;
    /**
     * Fetched by note id from NotePageRegistry; its edit tasks are cleared every time editing
     * stops.
     */
    private UndoRedoManager undoRedoManager;
    /**
     * Lets the restoration callbacks run overlay and listener work on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 墨迹转正持有的对象
    private IAiIoOperator inkResultProcessor;
    private IAiImageOperator inkSkeletonProcessor;
    private String sessionId;
    /**
     * May be null; it is passed to the overlay and to the result processor so they can report
     * start, end and finish.
     */
    private OnInkRestorationOperatorListener restorationOperatorListener;
    // 墨迹转正点击回调
    public InkEventListener inkCallback = new InkEventListener() {
        // The start is forwarded only while the edited view is an image; it is ignored during text
        // or math edits, or when no listener is set.
        @Override
        public void onInkStartAnimation(float[] inkArr) {
            Log.i("ElementEditor", "onInkStartAnimation.");
            if (currentView instanceof DragImageView) {
                if (restorationOperatorListener != null) {
                    restorationOperatorListener.onStart(inkArr);
                }
            }
        }

        // The overlay receives the operator listener before restoration begins. A null overlay is
        // allowed, and restoration still runs.
        @Override
        public void onInkItemClick(Bitmap bitmap, float[] inkArr, String originalsessionId, ImageEditOverlay imageEditOverlay, float scale) {
            Log.i("ElementEditor", "onInkItemClick");
            if (currentView instanceof DragImageView) {
                if (imageEditOverlay != null) {
                     imageEditOverlay.setInkRestorationOperatorListener(
                             restorationOperatorListener);
                }
                restoreInkImage(bitmap, inkArr, originalsessionId, scale, imageEditOverlay);
            }
        }
    };

    /**
     * 元素编辑器创建
     *
     * @param id 笔记id
     */
    public ElementEditorImpl(String id) {
        // The same note id keys both the undo/redo manager and the edit listener registration.
        NotePageRegistry pageRegistry = NotePageRegistry.getInstance();
        undoRedoManager = pageRegistry.getOrCreateUndoRedoManager(id);
        ElementEditManager.getInstance().addEditListener(id, new ElementEditManager.EditListener() {
            @Override
            public void onEditStop() {
                // With the view cleared, every refresh method returns early until the next edit
                // start.
                currentView = null;
                textEditor.setEditText(null);
                undoRedoManager.clearEditTasks();
            }

            @Override
            public void onEditStart(DragView dragView) {
                // Text views become the text style editor's target, and image views get
                // inkCallback so that ink item clicks reach restoreInkImage.
                currentView = dragView;
                if (dragView instanceof DragEditTextView) {
                    textEditor.setEditText((DragEditTextView) dragView);
                } else if (dragView instanceof DragImageView) {
                    currentView.setOnInkItemClick(inkCallback);
                }
            }
        });
    }

    /**
     * Runs in two stages: imageToSkeleton extracts lines from the bitmap and reports them to the
     * listener below, which asks the result processor to draw them. The skeleton processor is
     * called directly, so setInkProcessors must come first.
     */
    private void restoreInkImage(Bitmap bitmap, float[] inkArr, String originalsessionId, float scale,
            ImageEditOverlay imageEditOverlay) {
        inkSkeletonProcessor.imageToSkeleton(bitmap, inkArr, originalsessionId, scale,
            new OnInkRestorationResultListener() {
                @Override
                public void onRestorationResult(List<List<ImagePoint>> lines) {
                    // The page id is resolved from the original session id when the result
                    // arrives, not when the item was clicked.
                    String oriSessionId = ElementEditManager.getInstance().getEditingPageId(originalsessionId);
                    if (inkResultProcessor != null) {
                        // An empty result has nothing to animate, so the overlay fade and the
                        // listener's end and finish run straight away on the main thread;
                        // finishRestoration also clears the running flag.
                        if (lines.isEmpty()) {
                            Log.e("ElementEditor", "points is empty");
                            mainHandler.post(() -> finishRestoration(imageEditOverlay, originalsessionId));
                            return;
                        }

                        // The overlay fades out only once the result processor signals that its
                        // own animation has started, and the fade is posted to the main thread.
                        inkResultProcessor.goInkResultToScreen(oriSessionId, lines,
                                restorationOperatorListener, new OnInkStartAnimationListener() {
                                    @Override
                                    public void onStartAnimation() {
                                        Log.i("ElementEditor", "onInkStartAnimation.");
                                        mainHandler.post(() -> {
                                            if (imageEditOverlay != null) {
                                                imageEditOverlay.startFadeOut();
                                            }
                                        });
                                    }
                                });
                    }
                    // The flag is cleared right after the lines are handed off, without waiting
                    // for the animation. If no result processor is set, the lines are dropped but
                    // the flag is still cleared.
                    ToolBoxParamsManager.getInstance().setInkRestorationRunning(originalsessionId, false);
                }

                // Cleanup for an empty result: fade the overlay, then call the listener's
                // onEndAnim before onFinish, then clear the running flag for the original id.
                private void finishRestoration(ImageEditOverlay imgOverlay, String originalId) {
                    if (imgOverlay != null) {
                        imgOverlay.startFadeOut();
                    }
                    if (restorationOperatorListener != null) {
                        restorationOperatorListener.onEndAnim();
                        restorationOperatorListener.onFinish();
                    }
                    ToolBoxParamsManager.getInstance().setInkRestorationRunning(originalId, false);
                }
            });
    }

    @Override
    public int getElementEditMode() {
        // Always reports mode 0.
        return 0;
    }

    @Override
    public void setElementEditModeListener(IElementEditModeListener iElementEditModeListener) {

    }

    /**
     * 设置笔迹
     *
     * @param cacheItems    图片笔迹数据
     * @param pageBitmap    图像元素
     */
    public void updateInkPoints(Bitmap pageBitmap, List<CacheItem> cacheItems) {
        // Loads the page bitmap and ink items into the edited view, whatever its subclass.
        if (currentView == null) {
            return;
        }
        currentView.loadElements(pageBitmap, cacheItems);
    }

    /**
     * 图片元素区域单点刷新
     *
     * @param bitmap         处理后图片bitmap
     * @param sequenceEntity 笔迹数据片段
     * @param originalBitmapAreaRatio  高数渲染信息
     * @param currentInkLayer     高数渲染信息
     */
    public void updateImageRegion(Bitmap bitmap, CacheItem sequenceEntity, float originalBitmapAreaRatio, float currentInkLayer) {
        if (currentView == null) {
            return;
        }
        // Only image views accept a region replacement; for other views the call is dropped.
        if (currentView instanceof DragImageView) {
            ((DragImageView) currentView).replaceEditImage(bitmap, sequenceEntity, originalBitmapAreaRatio, currentInkLayer);
        }
    }

    /**
     * 图片元素全刷
     *
     * @param cacheItems   笔迹数据片段
     */
    public void updateElementBitmap(Bitmap bitmap, CacheItem cacheItems) {
        if (currentView == null) {
            return;
        }
        // The full refresh goes to any edited view, unlike the region and math updates.
        currentView.drawBitmapInto(bitmap, cacheItems);
    }

    /**
     * 公式墨迹单点刷新
     *
     * @param bitmap         处理后图片bitmap
     * @param sequenceEntity 笔迹数据片段
     * @param originalBitmapAreaRatio  高数渲染信息
     * @param currentInkLayer     高数渲染信息
     */
    public void updateMathInk(Bitmap bitmap, List<CacheItem> sequenceEntity, float originalBitmapAreaRatio,
                              float currentInkLayer) {
        if (currentView == null) {
            return;
        }
        // Only math views take this update; image and text views ignore it.
        if (currentView instanceof DragMathView) {
            ((DragMathView) currentView).replaceEditMath(bitmap, sequenceEntity, originalBitmapAreaRatio, currentInkLayer);
        }
    }

    @Override
    public void upDataElementParams(NoteLayerMode noteLayerMode) {

    }

    @Override
    public ITextEditor getTextEditor() {
        // Always returns the same TextStyleEditor instance, which points at the current text view
        // or at none.
        return textEditor;
    }

    /**
     * 设置处理器
     *
     * @param resultAdapter 墨迹结果上屏处理
     * @param skeletonAdapter 图片骨架提取处理
     * @param editingId 编辑id
     */
    public void setInkProcessors(IAiIoOperator resultAdapter,
            IAiImageOperator skeletonAdapter, String editingId) {
        // The two processors are read later, when restoration runs, not here.
        inkResultProcessor = resultAdapter;
        inkSkeletonProcessor = skeletonAdapter;
        sessionId = editingId;
    }

    /**
     * InkEventListener
     *
     */
    public interface InkEventListener {
        /**
         * 墨迹动效触发
         *
         * @param inkArr  处理的笔迹
         */
        void onInkStartAnimation(float[] inkArr);

        /**
         * 墨迹转正点击元素
         *
         * @param oriBitmap  原图
         * @param inkArr     笔迹
         * @param sessionId  sessionId
         * @param overlay    位图
         * @param scale      比例
         */
        void onInkItemClick(Bitmap oriBitmap, float[] inkArr, String sessionId, ImageEditOverlay overlay, float scale);
    }

    @Override
    public void setInkRestorationOperatorListener(OnInkRestorationOperatorListener listener) {
        // The field is read again by each callback, except for the copy already handed to an
        // overlay on click.
        restorationOperatorListener = listener;
    }
}
