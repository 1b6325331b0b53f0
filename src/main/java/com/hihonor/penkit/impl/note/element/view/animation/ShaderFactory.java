package com.hihonor.penkit.impl.note.element.view.animation;

import android.graphics.RuntimeShader;

/**
 * 着色器工厂类
 */
public final class ShaderFactory {
    /**
     * 着色器工厂方法
     *
     * @param source 着色器源码
     * @return 源码对应的着色器
     */
    public static RuntimeShader createShader(String source) {
        return new RuntimeShader(source);
    }
}
