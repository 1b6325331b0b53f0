package lorlerio;

import app.version.AppVersionHelper;

import com.hihonor.penkit.impl.utils.Utils;

/**
 * （画笔中）画笔尺寸的配置类.
 */
public interface PenSizeConfig {
    /**
     * 小阶按钮画笔尺寸.
     */
    int[] strokeWidthsSmall = {
        Utils.dipToPx(AppVersionHelper.getContext(), 2.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 4.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 6.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 8.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 10.0F)
    };

    /**
     * 细阶按钮画笔尺寸.
     */
    int[] strokeWidthsFine = {
        Utils.dipToPx(AppVersionHelper.getContext(), 1.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 1.8F),
        Utils.dipToPx(AppVersionHelper.getContext(), 2.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 3.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 4.0F)
    };

    /**
     * 中阶按钮画笔尺寸.
     */
    int[] strokeWidthsMedium = {
        Utils.dipToPx(AppVersionHelper.getContext(), 2.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 2.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 4.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 5.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 6.5F)
    };

    /**
     * 大阶按钮画笔尺寸.
     */
    int[] strokeWidthsLarge = {
        Utils.dipToPx(AppVersionHelper.getContext(), 7.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 15.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 20.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 25.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 30.0F)
    };

    /**
     * 迷你阶按钮画笔尺寸.
     */
    int[] strokeWidthsMini = {
        Utils.dipToPx(AppVersionHelper.getContext(), 1.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 1.5F),
        Utils.dipToPx(AppVersionHelper.getContext(), 2.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 3.0F),
        Utils.dipToPx(AppVersionHelper.getContext(), 4.0F)
    };

    /**
     * 笔迹粗细的变化范围，用于调整笔迹粗细.
     */
    int[] sizeSteps = {7, 20, 33, 46, 59, 72, 85, 98, 111, 124};
}
