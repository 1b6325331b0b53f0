/*
 * Forwards every thumbnail operation unchanged to one helper created by the ClassManager singleton
 * when the proxy is built. Callers depend only on the interface. Content range lookup, thumbnail
 * creation and layered bitmap rendering pass their arguments through in the same order. Where the
 * interface returns a value, the proxy returns the delegate's result as is.
 */
package app.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hihonor.featurelayer.sharedfeature.note.utils.INotePageThumbnailHelper;
import peldetix.ClassManager;

/**
 * 笔记页面缩略图生成辅助类
 *
 */
public class NotePageThumbnailProxy implements INotePageThumbnailHelper {
    private final INotePageThumbnailHelper thumbnailHelper;

    public NotePageThumbnailProxy() {
        // The delegate is created once here, and every later call on this proxy reuses that same
        // instance.
        thumbnailHelper = ClassManager.getInstance().createNotePageThumbnailHelper();
    }

    @Override
    public Rect getContentRange(Context context, int roleSpriteIndex, int behavior, String imageUrl, String descText) {
        return thumbnailHelper.getContentRange(context, roleSpriteIndex, behavior, imageUrl, descText);
    }

    @Override
    public Bitmap getThumbnail(Context context, int notSpriteIndex, int playType, String imageUrl, String descText,
        String tag, Bitmap bitmap) {
        return thumbnailHelper.getThumbnail(context, notSpriteIndex, playType, imageUrl, descText, tag, bitmap);
    }

    @Override
    public void renderBitmapsForLayer(Context context, int spriteX, int spriteY, String bubblePosition,
        String bubbleOffsetX, String bubbleOffsetY, Bitmap baseBitmap, Bitmap signBitmap, Bitmap outputBitmap) {
        thumbnailHelper.renderBitmapsForLayer(
                context, spriteX, spriteY, bubblePosition, bubbleOffsetX, bubbleOffsetY,
                baseBitmap, signBitmap, outputBitmap);
    }
}
