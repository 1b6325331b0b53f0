package com.hihonor.featurelayer.sharedfeature.stylus.tools;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeEditInfo;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeType;

import java.util.ArrayList;
import java.util.Map;

/**
 * selection工具
 *
 */
public interface IHnSelection {

    /**
     * 未选择任何action：新增圈选元素时，设置为默认圈选操作
     */
    int ACTION_NULL = 0;

    /**
     * 圈选
     */
    int ACTION_SELECT = 1;

    /**
     * 移动
     */
    int ACTION_MOVE = 3;

    /**
     * 复制
     */
    int ACTION_COPY = 2;

    /**
     * 删除
     */
    int ACTION_DELETE = 4;

    /**
     * 缩放
     */
    int ACTION_SCALE = 5;

    /**
     * 复制后粘贴
     */
    int ACTION_PASTE = 6;

    /**
     * 旋转
     */
    int ACTION_ROTATE = 7;

    /**
     * 剪切
     */
    int ACTION_CUT = 8;

    /**
     * 剪切+旋转：保留此名称，但实际可用于复制+旋转
     */
    int ACTION_DUPLICATE = 9;

    /**
     * 缩放+旋转
     */
    int ACTION_SCALE_AND_ROTATE = 10;

    /**
     * 缩放点顶点（如果支持顶点）
     */
    int ACTION_SHAPE_EDIT = 11;

    /**
     * 用于标记笔剔除
     */
    int ACTION_DELECT_WITHOUT_MARK = 12;

    /**
     * geoLayer是否选中待缩放的元素（如果此时缩放，则按照预设点进行缩放）
     *
     * @return 起始选择状态
     */
    int getShapeSelectType();

    /**
     * 获取缩放点
     *
     * @return 起始点列表
     */
    HnShapeEditInfo[] getShapePointAngles();

    /**
     * 获取缩放前的几何图形数据
     *
     * @return 缩小前的几何信息
     */
    RectF getOriginRect();

    /**
     * 设置当前缩放前的几何图形
     *
     * @param originRect 缩小前的几何信息
     */
    void setOriginRect(RectF originRect);

    /**
     * 获取当前缩放进行时的几何图形数据
     *
     * @return 缩放中的几何信息
     */
    RectF getRectF();

    /**
     * 设置缩放中的几何图形
     *
     * @param rectF 缩放中的几何信息
     */
    void setRectF(RectF rectF);

    /**
     * 获取选择框中包含笔画的总颜色（所谓包含，是指颜色相似也会算）
     *
     * @return 笔画的总颜色
     */
    int getSelectedColor();

    /**
     * 获取选择框中包含笔画的总颜色（不包含标记笔的笔画，但颜色相似也会算）
     *
     * @return 笔画的总颜色
     */
    int getSelectedColorWithoutMark();

    /**
     * 获取当前图形图形类型（已经缩放的元素）
     *
     * @return 当前图形类型
     */
    HnShapeType getShapeType();

    /**
     * 获取当前图形数据点（已经缩放的元素）
     *
     * @return 当前缩放后的点集
     */
    float[] getEditPoints();

    /**
     * setSelectedColor
     *
     * @param color 选择的颜色
     */
    void setSelectedColor(int color);

    /**
     * setSelectedColor
     *
     * @param color 选择的颜色
     * @param colorWithoutMark 选择的颜色（标记笔的颜色排除在外）
     */
    void setSelectedColor(int color, int colorWithoutMark);

    /**
     * 获取当前笔画的某个有序点，圈选所用
     *
     * @return 当前点集
     */
    ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathList();

    /**
     * 获取当前笔画的有序点，圈选所用,但是不包括标记笔
     *
     * @return 当前点集,标记笔的点集列表为0
     */
    ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathListWithoutMark();

    /**
     * 标记笔颜色的提取仅仅限于原本存在标记笔
     *
     * @return 是否存在标记笔的点集
     */
    boolean getIsMarkPenOnly();

    /**
     * selectLayer_geoLayer的一次性处理函数（缩小和缩放不属于这种操作请注意）
     * getShapeSelectType之后，可以进行此函数有效性的判断
     *
     * @param action 选择的功能ID
     * @return 是否成功
     */
    boolean doSelectAction(int action);

    /**
     * getSelectInfo byte[]
     *
     * @return byte[]
     */
    byte[] getSelectInfo();

    /**
     * 仅SelectLayer2所用，更新rect数据
     *
     * @param pointF selectLayer坐标系的偏移量
     */
    void setOffset(PointF pointF);

    /**
     * 仅SelectLayer2所用，获取起始选择的偏移量，用于笔画剪切时的rect，否则该剪切错误
     *
     * @return selectLayer坐标系的偏移量
     */
    PointF getOffset();

    /**
     * 清理边框，效果如同重置
     */
    void clear();

    /**
     * 获取旋转角度容器
     *
     * @return 角度
     */
    float getRotateAngle();

    /**
     * 设置旋转角度容器(仅用于初次选择元素，其他地方不可操作该值)
     *
     * @param angle 角度
     */
    void setRotateAngle(float angle);

    /**
     * 响应粘帖动作的地址
     *
     * @param x 粘帖的地址
     * @param y 粘帖的地址
     */
    void setPasteLocation(float x, float y);

    /**
     * 设置文本的缩放比
     *
     * @param ratio 实际缩放比进行矫正
     */
    void setScaleRatio(float ratio);

    /**
     * 获取矫正后的距离
     *
     * @return 最终的缩放比
     */
    float getScaleRatio();

    /**
     * 设置选择的当前点
     *
     * @param selectPath 当前选取的路径：选择动作进行时调用此方法
     */
    void setSelectPath(Path selectPath);

    /**
     * 获取选择的当前点
     *
     * @return 当前选取的路径
     */
    Path getSelectPath();

    /**
     * 完成圈选：不涉及手势的识别，仅仅是构建路径，如：闭合，拟合
     */
    void finishSelect();

    /**
     * fontStartNai
     *
     * @param beautifyStage beautifyStage
     * @param context       context
     */
    void fontStartNai(int beautifyStage, Context context);

    /**
     * fontStartNbi
     *
     * @param parentPath parentPath
     * @param context    context
     * @param scriptKey  scriptKey
     */
    void fontStartNbi(String parentPath, Context context, String scriptKey);

    /**
     * fontEditFinish
     *
     * @param needSave needSave
     */
    void fontEditFinish(boolean needSave);

    /**
     * fontRestore
     */
    void fontRestore();

    /**
     * fontDoBeautify
     */
    void fontDoBeautify();

    /**
     * setCopyData
     *
     * @param copyData copyData
     */
    void setCopyData(byte[] copyData);

    /**
     * 设置当前的缩放比
     *
     * @param needLimit 是否采用某个系数修饰
     * @param pathMap   对应path的系数修饰,key恒为index
     */
    void setCurScaleLimit(boolean needLimit, Map<Integer, Float[]> pathMap);

    /**
     * 设置缩放的大小限制
     *
     * @param needLimitScale 切换选择模式需要重置
     * @param min            缩放图形后的矩形框的宽高最小值
     * @param max            缩放图形后的矩形框的宽高最大值
     */
    void setScaleSizeLimit(boolean needLimitScale, PointF min, PointF max);

    /**
     * 开启砖格模式：如果笔画绘制的时候已经采用了砖格模式，编辑的时候也需要另外开启砖格模式
     *
     * @param isOpen 是否为砖格模式，false：为正常模式
     */
    void enableTile(boolean isOpen);
}
