package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 处理实际页码转换为缓存页码的 helper
 *
 */
public interface IPdfGraffitiHelper {
    /**
     * 获取位图
     *
     * @param pageNo 当前页对应的pdf页码实际值
     * @param zoom 当前页对应的pdf的放大倍数
     * @param pdfPath 当前pdf路径
     * @param rectF 当前页pdf的完整位图信息，可能不会全部缓存; 若为空，则返回整页
     * @param bitmap 位图
     * @param context 上下文
     * @return 位图
     */
    Bitmap getBitmap(int pageNo, int zoom, String pdfPath, RectF rectF, Bitmap bitmap, Context context);
}
