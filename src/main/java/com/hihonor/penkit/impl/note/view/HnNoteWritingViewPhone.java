/*
 * Provides a phone handwriting canvas on top of HnGraffitiView, mostly by forwarding NoteCanvas
 * calls to the parent view and leaving many callbacks empty. setPaintParams records the mode,
 * color and pen action, and pushes the mode, width and color into the parent. The stored pen
 * action then decides in dispatchTouchEventEx whether touches go to the stroke selection or to
 * normal view dispatch. A single StrokeSelection bound to this view handles lasso touches and is
 * also what getSelection returns. onDraw paints the parent's content first, then overlays the
 * search rectangles set through setSearchRect, and the end of a zoom triggers a redraw at the
 * current width.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.OnHandWritingViewListener;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundViewListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.penkit.impl.hnpaint.handwriting.HnGraffitiView;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSelection;
import com.hihonor.penkit.impl.note.select.PathSelectionListener;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Utils;
import com.hihonor.penkit.impl.utils.WindowConstants;

import java.util.ArrayList;
import java.util.List;

import lorlerio.PenSizeConfig;

import ralletra.NoteCanvas;

import veldalor.TimedRange;

/**
 * 概述：该类提供简单的书写界面功能
 */
public class HnNoteWritingViewPhone extends HnGraffitiView implements IPenColor, PenSizeConfig, WindowConstants,
        ZoomLayout.ZoomListener, ZoomLayout.ScrollListener, NoteCanvas {
    /**
     * Stored and returned only; this class never calls it.
     */
    private IForeGroundViewListener foreGroundViewListener;

    /**
     * Highlight rectangles drawn over the strokes on every onDraw; setSearchRect replaces the
     * whole list.
     */
    private List<RectF> searchRects = new ArrayList<>();

    private int paintMode;

    private int paintColor;

    /**
     * Kept alongside the copy passed to the parent, so getNoteId can answer from this field.
     */
    private String noteId;

    /**
     * Compared against 4 in dispatchTouchEventEx to decide whether touches go to the selection.
     */
    private int penAction;

    /**
     * One selection per view, created with this view and never replaced, so a listener set through
     * setPathSelectionListener stays attached.
     */
    private final StrokeSelection selection = new StrokeSelection(this);

    /**
     * 函数封装HnNoteWritingViewPhone，因为调用父类的函数
     *
     * @param context 上下文
     */
    public HnNoteWritingViewPhone(Context context) {
        this(context, null);
    }

    /**
     * 函数封装HnNoteWritingViewPhone，因为调用父类的函数，attrs
     *
     * @param context 上下文
     * @param attrs 属性集合
     */
    public HnNoteWritingViewPhone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 函数封装HnNoteWritingViewPhone，因为调用父类的函数，attrs
     *
     * @param context 上下文
     * @param attrs 属性集合
     * @param defStyleAttr 类型
     */
    public HnNoteWritingViewPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取笔锋线宽
     */
    @Override
    public TimedRange getPaintInfo() {
        return super.getPaintInfo();
    }

    /**
     * setPaintParams
     *
     * @param mode Paint mode, 0 erases
     * @param width Paint width
     * @param color Paint color
     * @param angle Paint angle
     * @param alpha Paint alpha
     */
    public void setPaintParams(int mode, float width, int color, int angle, int alpha) {
        paintColor = color;
        paintMode = mode;
        // the page adapter passes the pen action last
        penAction = alpha;

        // setPaint runs for every mode before the branch, so the parent has the mode before any
        // width or color is applied.
        setPaint(mode);

        // In erase mode the width is cast to int for setEraseStroke, so 7.8 becomes 7, and the
        // color is not applied. Any other mode sets both the float width and the color.
        if (mode == 0) {
            setEraseStroke((int) width);
        } else {
            setPaintWidth(width);
            setPaintColor(color);
        }
    }

    /**
     * 撤销笔迹
     *
     * @param i 步数
     */
    @Override
    public void undo(int i) {
        super.undo();
    }

    /**
     * 撤销最后一笔
     */
    @Override
    public void undo() {
        super.undo();
    }

    /**
     * 支持点击
     *
     * @param b 布尔变量
     */
    @Override
    public void setSupportFinger(boolean b) {
        super.setSupportFinger(b);
    }

    /**
     * The dispatchTouchEventEx.
     *
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEventEx(MotionEvent ev) {
        // Any other pen action, including the default 0 before setPaintParams has run, goes
        // through normal view dispatch.
        if (penAction == 4) { // the lasso
            return selection.onTouchEvent(ev);
        }
        return dispatchTouchEvent(ev);
    }

    /**
     * 支持撤销
     */
    @Override
    public boolean canUndo() {
        return super.canUndo();
    }

    @Override
    public void redo(int step) {
        super.redo();
    }

    /**
     * 支持恢复
     */
    @Override
    public boolean canRedo() {
        return super.canRedo();
    }

    @Override
    public void setHighlightPoints(List<Point> list) {
    }

    @Override
    public boolean isContentEmpty() {
        return super.isContentEmpty();
    }

    @Override
    public void commitStroke() {
    }

    /**
     * clearAllStrokes.
     */
    @Override
    public void clearAllStrokes() {
        super.clearAllStrokes();
    }

    /**
     * clickProcess--暂时没有实现.
     */
    @Override
    public void clickProcess(MotionEvent event) {
    }

    /**
     * 获取NoteId
     *
     * @return String
     */
    @Override
    public String getNoteId() {
        return noteId;
    }

    /**
     * 获取getPageId
     */
    @Override
    public String getPageId() {
        return null;
    }

    /**
     * 设置NoteId -- 此时是父类的参数
     *
     * @param s noteId
     */
    @Override
    public void setNoteId(String s) {
        // The parent is updated first, then the local field that getNoteId returns.
        super.setNoteId(s);
        noteId = s;
    }

    @Override
    public void setForeGroundListener(final IForeGroundViewListener listener) {
        foreGroundViewListener = listener;
    }

    /**
     * 获取前台View的监听
     */
    public IForeGroundViewListener getForeGroundViewListener() {
        return foreGroundViewListener;
    }

    /**
     * 开始识别任务立即去触发
     *
     * @param taskId taskId
     */
    @Override
    public void startPartRecognizeTaskImmediately(String taskId) {
        //do nothing
    }

    @Override
    public IHnSelection getSelection() {
        // Returns the same selection instance that receives lasso touches in dispatchTouchEventEx.
        return selection;
    }

    public void setPathSelectionListener(PathSelectionListener listener) {
        selection.setPathSelectionListener(listener);
    }

    @Override
    public Matrix getHandWritingMatrix() {
        return null;
    }

    @Override
    public View getView() {
        // Returns this view itself, so callers holding only the NoteCanvas can reach the View.
        return this;
    }

    @Override
    public void addHandWritingViewListener(OnHandWritingViewListener listener) {
    }

    @Override
    public void removeHandWritingViewListener(OnHandWritingViewListener listener) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the rectangles sit on top of the strokes. The ratio is taken
        // from the current width so the rectangles follow the page size.
        float ratio = Utils.getHandWritingScale(getWidth());
        Utils.drawRectToCanvas(getContext(), canvas, searchRects, ratio);
    }

    public void setSearchRect(List<RectF> rects) {
        // The caller's list is kept by reference, so later changes the caller makes to it show on
        // the next draw.
        searchRects = rects;
    }

    @Override
    public void drawBitmapScaled(Bitmap bitmap, RectF dstRect) {
        super.drawBitmapScaled(bitmap, dstRect);
    }

    public void setPageScale(float scale) {
    }

    @Override
    public void setLayoutParamsEx(ViewGroup.LayoutParams params) {
        // Lets NoteCanvas callers set layout params through the interface without treating this as
        // a View.
        setLayoutParams(params);
    }

    @Override
    public void onScaleStart() {
    }

    @Override
    public void onScale(float scale) {
    }

    @Override
    public void onScaleEnd(float scale) {
        // onScale leaves the drawing alone while zooming; only the end of a scale redraws the
        // content for the current width.
        redrawForWidth(getWidth());
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public int getPenColor(int defaultColor) {
        return 0;
    }

    public void clearPaintRecord() {
    }

    @Override
    public boolean getIsScaling() {
        return false;
    }
}
