package com.hihonor.featurelayer.sharedfeature.stylus.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.ILoadDataFinishListener;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPageAdapterListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnAudioListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionChangeListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelectionData;

import java.util.ArrayList;

/**
 * Stylus View Interface
 *
 */
@SuppressWarnings("ParamHasLimitRules")
public interface IHnStylusView {
    /**
     * Handwriting Operation
     */
    int ACTION_HANDWRITING = 1;

    /**
     * Erase Operations
     */
    int ACTION_ERASE = 2;

    /**
     * SoftEarase Operations
     */
    int ACTION_SOFTERASE = 3;

    /**
     * SELECTION Operations
     */
    int ACTION_SELECTION = 4;

    /**
     * Normal Mode
     */
    int ACTION_NONE = 0;

    /**
     * Draw shapes
     */
    int ACTION_SHAPE = 7;
    int ACTION_EDIT_SHAPE = 8;

    /**
     * loading file path type
     */
    int PATH_TYPE_UNKNOWN = -1;
    int PATH_TYPE_NORMAL = 0;
    int PATH_TYPE_ENT = 1;

    /**
     * Initialize relevant resources
     */
    void initViewImpl(Context context);

    /**
     * Set engine factory
     */
    void setEngineFactory();

    /**
     * Destroy View
     */
    void destroyEngine();

    /**
     * Set data loading completion callback interface
     *
     * @param l loadDataFinishListener
     */
    void setLoadDataFinishListener(ILoadDataFinishListener l);

    /**
     * Set pen view listener
     *
     * @param l penViewListener
     */
    void setPenViewListener(IHnPenViewListener l);

    /**
     * Set paper copy monitoring
     *
     * @param l pageAdapterListener
     */
    void setPageAdapterListener(IPageAdapterListener l);

    /**
     * touch event
     *
     * @param event event
     * @param view  view
     * @return Whether the shape is consumed
     */
    boolean onTouchEvent(MotionEvent event, View view);

    /**
     * touch event
     *
     * @param event event
     * @param view  view
     */
    void dispatchTouchEvent(MotionEvent event, View view);

    /**
     * @param state change view visibility listener
     * @param view  host view
     */
    void onVisibilityChanged(View view, int state);

    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

    void onDraw(Canvas canvas);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    /**
     * @param visibleWidth visible width
     * @param visibleHeight visible height
     * @param oldVisibleWidth Last width
     * @param oldVisibleHeight The height from last time
     */
    void notifyVisibleSizeChanged(int visibleWidth, int visibleHeight, int oldVisibleWidth, int oldVisibleHeight);

    /**
     * @param left newLeft
     * @param top newTop
     * @param oldLeft oldLeft
     * @param oldTop oldTop
     */
    void notifyScrollChanged(int left, int top, int oldLeft, int oldTop);

    /**
     * invisible iew refresh drawing
     */
    void notifyRefreshVisiableSize();

    /**
     * @param onOperation Host operation behavior
     */
    void setToolAction(int onOperation);

    /**
     * Get host operation behavior
     */
    int getToolAction();

    /**
     * set Eraser Ratio
     *
     * @param value ratio
     */
    void setEraserRatio(int value);

    /**
     * set PenEngine Type，Single Curve/Full Curve
     * Both single-pen mode and full-pen mode
     * use the single-pen data loading method
     *
     * @param type Ink engine type, Two values: handwriting or full-word
     * @deprecated
     */
    @Deprecated
    void setPenEngineType(int type);

    /**
     * Set global engine data monitoring,
     * This function is replaced with the load function
     * in core and the add listener function
     *
     * @param l onEngineListener
     * @deprecated
     */
    @Deprecated
    void setGlobalEngineListener(HnGlobalEngineListener l);

    /**
     * enable or disable Shape Recognization
     *
     * @param enable enable or disable Shape Recognization
     */
    void enableRecognizeShape(boolean enable);

    /**
     * set shape Recognization Config
     *
     * @param isEnterMode determine whether to start shape recognition.
     *                    If it is "ENTER", start shape recognition after the pen is lifted
     * @param thread      NMS threshold
     * @param delay       timeout, in milliseconds
     */
    void configRecognizeShape(float thread, int delay, boolean isEnterMode);

    /**
     * set Composite properties
     *
     * @param enableCompose enable unite
     * @param erasemode erase model
     * @param canvasMode Drawing mode
     */
    void setComposeParam(boolean enableCompose, int erasemode, int canvasMode);

    /**
     * enable or disable Mark Straight
     *
     * @param isStright isStright
     */
    void enableMarkStraight(boolean isStright);

    /**
     * Init View Size
     *
     * @param width  width
     * @param height height
     * @return init result
     */
    int init(int width, int height);

    /**
     * Set pen color
     *
     * @param color color
     */
    void setPenColor(int color);

    void setPenColorGetter(IPenColor getter);

    void setPenColorWheelInterface(IPenColorWheel getter);

    /**
     * Set pen color based on wheel
     *
     * @param wheelIndex wheel Index
     */
    void setPenColorByWheel(int wheelIndex);

    void resetChangedState();

    /**
     * Set pen color index
     *
     * @param index pen color index
     */
    void setPenColorIndex(int index);

    /**
     * Set pen width
     *
     * @param width pen width
     */
    void setPenWidth(float width);

    /**
     * Set pen type
     *
     * @param penType pen type
     */
    void setPenType(int penType);

    /**
     * Set pen Alpha
     *
     * @param alpha alpha
     */
    void setPenAlpha(int alpha);

    /**
     * 使能/去使能色环
     *
     * @param enable enable or disable
     */
    void enableColorWheel(boolean enable);

    void setPredictEnable(boolean enabled);

    /**
     * Set up color wheel configuration data
     *
     * @param need need colorwheel
     */
    @Deprecated
    void setColorWheelNeed(boolean need);

    /**
     * set selection data
     *
     * @param data selection data
     */
    void setSelectionData(IHnSelectionData data);

    /**
     * set selection data
     *
     * @param data selection data
     */
    void setSelectionData(byte[] data);

    /**
     * Remove lasso selection data
     */
    void resetGraffitiData();

    /**
     * Set up Canvas background color
     *
     * @param color background
     */
    void setBgColor(int color);

    /**
     * Undo Operation
     */
    void undo();

    /**
     * Redo Operation
     */
    void redo();

    /**
     * Check whether can Undo Operation
     */
    boolean canUndo();

    /**
     * Check whether can Redo Operation
     */
    boolean canRedo();

    /**
     * clear handwriting data
     */
    void clearAll();

    /**
     * Save in-plane data
     *
     * @param fileName fileName
     * @return Success / Failed
     */
    boolean save(String fileName);

    /**
     * Load in-plane shape data
     *
     * @param fileName fileName
     * @return Success / Failed
     */
    boolean load(String fileName);

    /**
     * @return ent file load Type
     */
    int getLoadPathType(String fileName);

    /**
     * load ent file path
     * @param entFilePath ent file Path
     * @param nodePath note file Path
     */
    void loadPathInfo(String entFilePath, String nodePath);

    /**
     * save Ent Path Data To ent File
     *
     * @param path path
     * @return Successful or Failed
     */
    boolean savePathInfoToEnt(String path);

    /**
     * restore In plane shape data
     *
     * @param filePath filePath
     * @return Successful or Failed
     */
    boolean restoreEnt(String filePath);

    /**
     * Get ent file size
     */
    float getEntFileSize();

    /**
     * Get in-plane shape data
     */
    byte[] saveBlob();

    /**
     * load inner data
     */
    boolean load();
    /**
     * load inner data
     */
    boolean loadBlob(byte[] data);

    /**
     * Get in-plane shape data
     *
     * @param width  内容layer的宽度
     * @param height 内容layer的高度
     * @param rect   选中框的RectF
     * @return bitmap 选中框内的内容
     */
    Bitmap getBitmap(int width, int height, RectF rect, Bitmap bgBitmap);
    void getThumbnail(Bitmap bgBitmap, RectF rect);

    /**
     * Get Selected Bitmap
     *
     * @param bitmap is a mutable bitmap
     * @return true if selection bitmap is not empty, otherwise return false,
     */
    boolean getSelectBitmap(Bitmap bitmap);

    /**
     * Get current zoom rule and current canvaslib zoom and translation, based on firstZoomScale
     *
     * @return scale info
     */
    float[] getScaleInfo();

    /**
     * Get selection relative canvaslib scrollX,scrollY  and selection info
     *
     * @return SelectBitmapSize
     */
    PointF getSelectBitmapSize();

    /**
     * From handwriting data to extract the shape to get the shape data
     * * @return Path
     */
    @Deprecated
    Path extractOutLine();

    /**
     * Get curve data
     *
     * @return curve points
     */
    ArrayList<ArrayList<MotionEvent.PointerCoords>> getCurveData();

    /**
     * Move camera magnification
     *
     * @param scaleFactor Scaling factor
     * @param pivot       point
     * @param translate   translate
     */
    void doScale(float scaleFactor, PointF pivot, PointF translate);

    /**
     * According to the set zoom ratio, Zoom In the canvas set before.
     */
    void doScaleUp();

    /**
     * determine whether the selection of ent files can be zoomed or translated.
     *
     * @param entFilePath entFilePath
     * @param noteFilePath noteFilePath
     * @param scaleRatio scale Ratio
     */
    boolean entDoScale(String entFilePath, String noteFilePath, float scaleRatio);

    /**
     * set selection
     *
     * @param selection selection
     */
    void setSelectionChangeListener(IHnSelectionChangeListener selection);

    /**
     * Get selection
     */
    IHnSelection getSelection();

    /**
     * Set up shape selection data and add selection graphics to the plane
     *
     * @param path shap
     */
    @Deprecated
    void setSelectCurveContour(Path path);

    /**
     * Get visible range
     */
    Rect getVisibleRange();

    /**
     * Set background image
     *
     * @param bitmap bitmap
     */
    void setBackground(Bitmap bitmap);

    boolean isNoteEmpty();

    /**
     * @return Whether the state changed compared to when it was loaded
     */
    boolean isNoteChanged();

    /**
     * 获取历史笔迹的最下面笔画
     *
     * @return rect
     */
    Rect getContentRange();

    /**
     * 获取历史笔迹和正常笔迹的最右边和最左边
     * 计算当前页面的最大scrolly
     * Description: 最后一笔笔迹的下面的范围，可用于判断最后一笔笔迹是否显示在插入按钮之后
     *
     * @return 获取滑动区域包括动画
     */
    Rect getPagesMaxRange();

    void startMoveGraffiti();

    void executeAutoMoveGraffiti(float distance);

    void endMoveGraffiti();

    /**
     * 【书写后】初始化相关数据
     */
    void setAudioListener(final IHnAudioListener audioListener);

    void setAudioInfo(long[] audioTimes, int isFreePlay);

    void setAudioPause(boolean isPause, long position);

    void setAudioProgressTime(long time);

    void setAudioTouchSize(Point size);

    long audioClick(float x, float y);

    /**
     * reset note engine info
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * Whether to process evnet by caller ui
     *
     * @param isProcessByCaller isProcessByCaller
     */
    void setProcessByCaller(boolean isProcessByCaller);

    /**
     * Precondition: color controls are displayed only after the wheel is enabled and the pen is used to write.
     *
     * @return Whether the color controls can be displayed.
     */
    boolean checkColorPickerAvailable(Context context);

    /**
     * show Color Picker
     *
     * @param parent parent
     * @param active active
     * @param color color
     */
    void showColorPicker(Handler parent, boolean active, int color);

    void setEraseMarkOnly(boolean isEraseMarkOnly);

    /**
     * Whether it is support scroll to borders mode
     */
    void setScaleMode(boolean isOpen);

    void setGridLineWidth(float gridLineWidth);

    void setGridLineColor(int color);

    void setGridTextVisible(boolean flag);

    void setGridLineVisible(boolean flag);

}
