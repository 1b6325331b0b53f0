package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

/**
 * 手写绘制引擎的外观接口
 *
 */
public interface IHnStylusTool {

    /**
     * initViewImpl
     *
     * @param context         context
     */
    void initViewImpl(Context context);

    /**
     * init
     *
     * @param context    context
     * @param width      width
     * @param height     height
     */
    void init(Context context, int width, int height);

    /**
     * 设置笔记的最大页数
     *
     * @param maxPages 笔记最大页数
     * @param pageCountPerNote 笔记每页的最大页数
     */
    void setMaxPages(int maxPages, int pageCountPerNote);

    /**
     * 设置擦除比例,eraseRatio必须大于1
     *
     * @param eraseRatio 擦除比例
     */
    void setEraserRatio(int eraseRatio);

    /**
     * setPenType
     *
     * @param penType penType
     */
    void setPenType(int penType);

    /**
     * getAllStroke
     *
     * @return list
     */
    List<StrokePath> getAllStroke();

    /**
     * setPenColor
     *
     * @param color color
     */
    void setPenColor(int color);

    /**
     * setPenWidth
     *
     * @param width width
     */
    void setPenWidth(float width);

    /**
     * getContentRange
     *
     * @return Rect
     */
    Rect getContentRange();

    /**
     * saveBlob
     *
     * @return byte[]
     */
    byte[] saveBlob();

    /**
     * save
     *
     * @param path path
     * @return True 保存成功，False保存失败
     */
    boolean save(String path);

    /**
     * undo
     */
    void undo();

    /**
     * resetChangedState
     */
    void resetChangedState();

    /**
     * isNoteChanged
     *
     * @return True 有修改，False无修改
     */
    boolean isNoteChanged();

    /**
     * isNoteEmpty
     *
     * @return True 笔记为空，False笔记不为空
     */
    boolean isNoteEmpty();

    /**
     * canUndo
     *
     * @return True 可撤销，False不可撤销
     */
    boolean canUndo();

    /**
     * canRedo
     *
     * @return True 可重做，False不可重做
     */
    boolean canRedo();

    /**
     * redo
     */
    void redo();

    /**
     * setPenViewListener
     *
     * @param editListener editListener
     */
    void setPenViewListener(IHnStylusToolListener editListener);

    /**
     * setActionMode
     *
     * @param actionMode actionMode
     */
    void setActionMode(int actionMode);

    /**
     * loadPathInfo
     *
     * @param pathInfo pathInfo
     */
    void loadPathInfo(List<StrokePath> pathInfo);

    /**
     * onDown
     *
     * @param x        x
     * @param y        y
     * @param pressure pressure
     */
    void onDown(float x, float y, float pressure);

    /**
     * onMove
     *
     * @param x        x
     * @param y        y
     * @param pressure pressure
     */
    void onMove(float x, float y, float pressure);

    /**
     * onUp
     *
     * @param x x
     * @param y y
     */
    void onUp(float x, float y);

    /**
     * onMove
     *
     * @param isMoving    isMoving
     * @param event       event
     * @param x           x
     * @param y           y
     * @param toolId      toolId
     */
    void onMove(boolean isMoving, MotionEvent event, float x, float y, float toolId);

    /**
     * onCancel
     *
     * @param x x
     * @param y y
     */
    void onCancel(float x, float y);

    /**
     * onSizeChanged
     *
     * @param w w
     * @param h h
     * @param oldW oldW
     * @param oldH oldH
     */
    void onSizeChanged(int w, int h, int oldW, int oldH);

    /**
     * eraseDown
     *
     * @param x        x
     * @param y        y
     * @param pressure pressure
     */
    void eraseDown(float x, float y, float pressure);

    /**
     * eraseMove
     *
     * @param x        x
     * @param y        y
     * @param pressure pressure
     */
    void eraseMove(float x, float y, float pressure);

    /**
     * eraseUp
     *
     * @param x        x
     * @param y        y
     * @param pressure pressure
     */
    void eraseUp(float x, float y, float pressure);

    /**
     * eraseAll
     *
     * @return True 擦除成功，False擦除失败
     */
    boolean eraseAll();

    /**
     * 获取缩略图
     *
     * @param bitmap 用于图缓存的bitmap
     * @param rect 需要生成的缩略图的边界范围
     */
    void getThumbnail(Bitmap bitmap, RectF rect);

    /**
     * 绘制图片
     *
     * @param canvas canvas
     */
    void drawStroke(Canvas canvas);

    /**
     * 销毁view
     */
    void destroy();

    int ACTION_NONE = 0;
    int ACTION_HANDWRITING = 1;
    int ACTION_ERASE = 2;
    int ACTION_SOFTERASE = 3;
    int ACTION_SELECTION = 4;
}
