/*
 * Maps palette positions to color resources and keeps a most-recently-used list of up to 13 common
 * colors in shared preferences. PAINT_COLOR_VALUES is the master table of color resource ids, and
 * every stored value is an index into it. COMMON_COLOR_INDEX supplies defaults for the first seven
 * common slots. Slots are saved under the keys palette_common_colors0 to palette_common_colors12
 * through Utils.readInSP and Utils.writeToSP. setCommonColorByIndex uses getPaletteCommonSize to
 * learn how many slots are filled and getCommonColorByIndex to read them, then rewrites the list
 * with the new color in front.
 */
package com.hihonor.penkit.impl.utils;

import android.content.Context;

import com.hihonor.featurelayer.sharedfeature.stylus.R;

import lorlerio.PenSizeConfig;

public class PaintColorUtil implements PenSizeConfig {

    private static final String TAG = "PaintColorUtil";

    private static final int[] PAINT_COLOR_VALUES = {
            // magic color
            R.color.magic_color_8, R.color.magic_color_11, R.color.magic_color_4, R.color.magic_color_2,
            R.color.magic_color_1, R.color.magic_color_6, R.color.magic_color_gray_10,
            // palette
            R.color.palette_black_color_1, R.color.palette_color_red_50, R.color.palette_color_orange_50,
            R.color.palette_color_cerulean_y_50, R.color.palette_color_gamboge_50, R.color.palette_color_sheen_green_50,
            R.color.palette_color_lime_50, R.color.palette_color_turquoise_50, R.color.palette_color_cerulean_b_50,
            R.color.palette_color_azure_50, R.color.palette_color_ultramarine_50, R.color.palette_color_blue_violet_50,
            R.color.palette_color_red_purple_50, R.color.palette_black_color_2, R.color.palette_color_red_100,
            R.color.palette_color_orange_100, R.color.palette_color_cerulean_y_100, R.color.palette_color_gamboge_100,
            R.color.palette_color_sheen_green_100, R.color.palette_color_lime_100, R.color.palette_color_turquoise_100,
            R.color.palette_color_cerulean_b_100, R.color.palette_color_azure_100, R.color.palette_color_ultramarine_100,
            R.color.palette_color_blue_violet_100, R.color.palette_color_red_purple_100, R.color.palette_black_color_3,
            R.color.palette_color_red_200, R.color.palette_color_orange_200,
            R.color.palette_color_cerulean_y_200, R.color.palette_color_gamboge_200, R.color.palette_color_sheen_green_200,
            R.color.palette_color_lime_200, R.color.palette_color_turquoise_200, R.color.palette_color_cerulean_b_200,
            R.color.palette_color_azure_200, R.color.palette_color_ultramarine_200, R.color.palette_color_blue_violet_200,
            R.color.palette_color_red_purple_200, R.color.palette_black_color_4, R.color.palette_color_red_300,
            R.color.palette_color_orange_300, R.color.palette_color_cerulean_y_300, R.color.palette_color_gamboge_300,
            R.color.palette_color_sheen_green_300, R.color.palette_color_lime_300, R.color.palette_color_turquoise_300,
            R.color.palette_color_cerulean_b_300, R.color.palette_color_azure_300, R.color.palette_color_ultramarine_300,
            R.color.palette_color_blue_violet_300, R.color.palette_color_red_purple_300, R.color.palette_black_color_5,
            R.color.palette_color_red_400, R.color.palette_color_orange_400, R.color.palette_color_cerulean_y_400,
            R.color.palette_color_gamboge_400, R.color.palette_color_sheen_green_400, R.color.palette_color_lime_400,
            R.color.palette_color_turquoise_400, R.color.palette_color_cerulean_b_400, R.color.palette_color_azure_400,
            R.color.palette_color_ultramarine_400, R.color.palette_color_blue_violet_400, R.color.palette_color_red_purple_400,
            R.color.palette_black_color_6, R.color.palette_color_red_500, R.color.palette_color_orange_500,
            R.color.palette_color_cerulean_y_500, R.color.palette_color_gamboge_500, R.color.palette_color_sheen_green_500,
            R.color.palette_color_lime_500, R.color.palette_color_turquoise_500, R.color.palette_color_cerulean_b_500,
            R.color.palette_color_azure_500, R.color.palette_color_ultramarine_500, R.color.palette_color_blue_violet_500,
            R.color.palette_color_red_purple_500, R.color.palette_black_color_7, R.color.palette_color_red_600,
            R.color.palette_color_orange_600, R.color.palette_color_cerulean_y_600, R.color.palette_color_gamboge_600,
            R.color.palette_color_sheen_green_600, R.color.palette_color_lime_600, R.color.palette_color_turquoise_600,
            R.color.palette_color_cerulean_b_600, R.color.palette_color_azure_600, R.color.palette_color_ultramarine_600,
            R.color.palette_color_blue_violet_600, R.color.palette_color_red_purple_600, R.color.palette_black_color_8,
            R.color.palette_color_red_700, R.color.palette_color_orange_700, R.color.palette_color_cerulean_y_700,
            R.color.palette_color_gamboge_700, R.color.palette_color_sheen_green_700, R.color.palette_color_lime_700,
            R.color.palette_color_turquoise_700, R.color.palette_color_cerulean_b_700, R.color.palette_color_azure_700,
            R.color.palette_color_ultramarine_700, R.color.palette_color_blue_violet_700, R.color.palette_color_red_purple_700,
            R.color.palette_black_color_9, R.color.palette_color_red_800, R.color.palette_color_orange_800,
            R.color.palette_color_cerulean_y_800, R.color.palette_color_gamboge_800, R.color.palette_color_sheen_green_800,
            R.color.palette_color_lime_800, R.color.palette_color_turquoise_800, R.color.palette_color_cerulean_b_800,
            R.color.palette_color_azure_800, R.color.palette_color_ultramarine_800, R.color.palette_color_blue_violet_800,
            R.color.palette_color_red_purple_800, R.color.palette_black_color_10, R.color.palette_color_red_900,
            R.color.palette_color_orange_900, R.color.palette_color_cerulean_y_900, R.color.palette_color_gamboge_900,
            R.color.palette_color_sheen_green_900, R.color.palette_color_lime_900, R.color.palette_color_turquoise_900,
            R.color.palette_color_cerulean_b_900, R.color.palette_color_azure_900, R.color.palette_color_ultramarine_900,
            R.color.palette_color_blue_violet_900, R.color.palette_color_red_purple_900
    };

    /**
     * Default table indices for common slots 0 to 6. The last entry, 124, is also the default for
     * slots 7 to 12, and the same index is the out-of-range fallback in getColorIdFromAll.
     */
    private static final int[] COMMON_COLOR_INDEX = {73, 75, 78, 80, 82, 83, 124};


    /**
     * 根据传入的颜色索引获取颜色值
     */
    public static int getColorIdFromAll(Context context, int index) {
        // Returns a resolved color int, not a resource id. A null Context gives 0, and an index
        // outside the table falls back to table entry 124.
        if (context == null) {
            Logger.e(TAG, " getColorIdFromAll context == null");
            return 0;
        }

        if (index < 0 || index >= PAINT_COLOR_VALUES.length) {
            return context.getColor(PAINT_COLOR_VALUES[124]);
        }

        return context.getColor(PAINT_COLOR_VALUES[index]);
    }

    public static int getColorValuesLen() {
        return PAINT_COLOR_VALUES.length;
    }

    /**
     * 根据常用颜色位置获取其颜色索引
     */
    public static int getCommonColorByIndex(Context context, int index) {
        // Slots 0 to 6 default to their own COMMON_COLOR_INDEX entry, and slots 7 to 12 default to
        // its last entry, 124. Any other index is returned unchanged rather than read, so index 20
        // yields 20.
        if ((index >= 0 && index < 7)) {
            return Utils.readInSP(context,
                    "palette_common_colors" + index, COMMON_COLOR_INDEX[index]);
        }

        if ((index >= 0 && index < 13)) {
            return Utils.readInSP(context,
                    "palette_common_colors" + index, COMMON_COLOR_INDEX[COMMON_COLOR_INDEX.length - 1]);
        }

        return index;
    }

    /**
     * 获取已保存的常用颜色个数
     */
    public static int getPaletteCommonSize(Context context) {
        int length = 0;

        // Counts consecutive saved slots that hold a valid table index, passing -1 as the default
        // when reading. Counting stops at the first invalid slot, so a gap hides all later slots;
        // for example, valid slots 0 to 8 with an invalid slot 9 give 9.
        for (int i = 0; i < 13; i++) {
            int paletteColorIndex = Utils.readInSP(context,
                    "palette_common_colors" + i, -1);
            if (isInNormalColor(paletteColorIndex)) {
                length++;
            } else {
                break;
            }
        }

        // Seven is the floor because slots 0 to 6 always have defaults, so the result lies between
        // 7 and 13.
        if (length < 7) {
            length = 7;
        }

        return length;
    }

    public static boolean isInNormalColor(int colorIndex) {
        return colorIndex >= 0 && colorIndex < PAINT_COLOR_VALUES.length;
    }

    /**
     * 更新常用颜色列表
     */
    public static void setCommonColorByIndex(Context context, int currentIndex) {
        int paletteCommonSize = getPaletteCommonSize(context);

        int[] colors;
        // One extra cell makes room to insert the new color at the front. At the full 13 the array
        // stays 13 long, so the oldest slot is dropped.
        if (paletteCommonSize > 0 && paletteCommonSize < 13) {
            colors = new int[paletteCommonSize + 1];
        } else if (paletteCommonSize == 13) {
            colors = new int[paletteCommonSize];
        } else {
            colors = new int[7];
        }

        // A color already in the list leaves storage untouched, so picking it again does not move
        // it to the front.
        for (int i = 0; i < paletteCommonSize; i++) {
            if (currentIndex == getCommonColorByIndex(context, i)) {
                return;
            }
        }
        colors[0] = currentIndex;

        // Shifts the existing slots one place down. For example, with 7 slots the array is 8 long,
        // so slot 0 moves to 1 and slot 6 moves to 7; with 13 slots, the old slot 12 has no cell
        // and is lost.
        for (int i = 0; i < paletteCommonSize; i++) {
            if (colors.length > i + 1) {
                colors[i + 1] = getCommonColorByIndex(context, i);
            }
        }

        // Every cell is written back, including defaults that were only implied before, so
        // afterwards each slot up to colors.length - 1 is stored explicitly.
        for (int i = 0; i < colors.length; i++) {
            Utils.writeToSP(context, "palette_common_colors" + i, colors[i]);
        }
    }

    private PaintColorUtil() {
    }
}
