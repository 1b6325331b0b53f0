package com.hihonor.featurelayer.sharedfeature.note.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 笔记页缩略图相关方法
 */
public interface INotePageThumbnailHelper {
    /**
     * 获取缩略图
     * <p>
     * Get thumbnail
     *
     * @param context 上下文
     * @param bitmapWidth 目标宽
     * @param bitmapHeight 目标高
     * @param notePageId 页ID
     * @param noteId 笔记ID
     * @param filePath 保存文件路径
     * @param drawBackgroundBitmap 绘制的渲染页图
     * @return 绘制好页内容的位图
     */
    Bitmap getThumbnail(Context context, int bitmapWidth, int bitmapHeight, String notePageId, String noteId, String filePath,
                        Bitmap drawBackgroundBitmap);

    /**
     * 获取页内容显示范围
     * <p>
     * Gets the display range of page content
     *
     * @param context 上下文
     * @param bitmapWidth 目标宽
     * @param bitmapHeight 目标高
     * @param notePageId 页ID
     * @param noteId 笔记ID
     * @return 页内容显示范围内容
     */
    Rect getContentRange(Context context, int bitmapWidth, int bitmapHeight, String notePageId, String noteId);

    /**
     * 将不同图层内容分别绘制到单独位图
     * <p>
     * Draw the contents of different layers into separate bitmaps
     *
     * @param context 上下文
     * @param bitmapWidth 目标宽
     * @param bitmapHeight 目标高
     * @param notePageId 页ID
     * @param noteId 笔记ID
     * @param callBackSavePath 保存文件路径
     * @param simpleNotePageBitmap 单页笔记内容(含文字)位图
     * @param handWriteBitmap 手写位图
     * @param canvasBitmap 画布位图
     */
    void renderBitmapsForLayer(Context context, int bitmapWidth, int bitmapHeight, String notePageId, String noteId, String callBackSavePath,
                                      Bitmap simpleNotePageBitmap, Bitmap handWriteBitmap, Bitmap canvasBitmap);
}
