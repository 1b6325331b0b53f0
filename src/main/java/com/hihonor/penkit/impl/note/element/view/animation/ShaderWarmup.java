package com.hihonor.penkit.impl.note.element.view.animation;

/**
 * 着色器预热类
 */
public final class ShaderWarmup {
    /**
     * 预热入口，当前为空实现
     */
    public static void warmUp() {
    }
}
