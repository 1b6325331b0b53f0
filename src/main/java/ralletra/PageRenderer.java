/*
 * Page editor that also takes a page adapter and renders a PageData within a RectF to a full page
 * or thumbnail Bitmap, taking and returning a Bitmap.
 */
package ralletra;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.IPageEditor;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

public interface PageRenderer extends IPageEditor {

    void setPageAdapter(PageViewAdapterWrapper pageViewAdapterWrapper);

    Bitmap renderPage(PageData pageData, RectF rectF, Bitmap bitmap);

    Bitmap renderThumbnail(PageData pageData, RectF rectF, Bitmap bitmap);
}
