package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.penkit.impl.adapter.PdfGraffitiHelperImpl;

/**
 * 处理实际页码转换为缓存页码的 helper
 *
 */
public class PdfGraffitiHelper {

    private static PdfGraffitiHelper uniqueInstance = null;

    /**
     * 获取单例对象
     *
     * @return 单例
     */
    public static PdfGraffitiHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (PdfGraffitiHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new PdfGraffitiHelper();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 获取位图
     *
     * @param pageNo 当前页对应的pdf页码实际值
     * @param zoom 当前页对应的pdf的放大倍数
     * @param pdfPath 当前pdf路径
     * @param rectF 当前页pdf的完整位图信息，可能不会全部缓存;   若为空，则返回整页
     * @param bitmap 当前页面的位图
     * @param context 上下文
     * @return 位图
     */
    public Bitmap getBitmap(int pageNo, int zoom, String pdfPath, RectF rectF, Bitmap bitmap, Context context) {
        return new PdfGraffitiHelperImpl(null).getBitmap(pageNo, zoom, pdfPath, rectF, bitmap, context);
    }
}
