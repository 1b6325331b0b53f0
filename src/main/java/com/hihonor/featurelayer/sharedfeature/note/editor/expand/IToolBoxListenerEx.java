/*
 * Extends the toolbox listener with two optional callbacks, each with an empty default and a
 * static helper that forwards only to instances of this class, so other listeners and null are
 * ignored. The three base callbacks are redeclared abstract, so every subclass must implement
 * paint changes, draw start and layer mode changes.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor.expand;

import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxListener;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;

public abstract class IToolBoxListenerEx implements IToolBoxListener {
    /**
     * 关闭数学放大镜
     */
    public void closeAmplifier() {
    }

    public static void closeAmplifier(IToolBoxListener listener) {
        if (listener instanceof IToolBoxListenerEx) {
            ((IToolBoxListenerEx) listener).closeAmplifier();
        }
    }

    /**
     * 选择图形后的数据回调
     *
     * @param paintParams 参数
     */
    public void onSelectedShape(PaintParams paintParams) {

    }

    /**
     * The shape's PaintParams is passed on unchanged; ordinary IToolBoxListener implementations
     * never receive shape selections.
     */
    public static void onSelectedShape(IToolBoxListener listener, PaintParams paintParams) {
        if (listener instanceof IToolBoxListenerEx) {
            ((IToolBoxListenerEx) listener).onSelectedShape(paintParams);
        }
    }

    /**
     * 画笔参数变化回调
     *
     * @param paintParams 参数
     */
    @Override
    public abstract void onPaintChange(PaintParams paintParams);

    /**
     * 按钮状态监听
     *
     * @param action 工具值
     */
    @Override
    public abstract void onStartDraw(int action);

    /**
     * 切换图层
     */
    @Override
    public abstract void onLayerModeChange(EnumEditMode mode);
}
