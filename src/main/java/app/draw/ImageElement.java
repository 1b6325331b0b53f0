package app.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.SearchLogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import com.hihonor.penkit.impl.utils.FileUtil;
import beltanix.CacheItem;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

public class ImageElement extends Element {
    private static final String TAG = "try";
    private boolean highlighted;
    private List<CacheItem> attachments;
    private Drawable drawable;
    public ImageElement(ElementPosition frame) {
        super(frame);
    }

    /**
     * Returns null when the file cannot be opened. The finally block hands the stream to
     * FileUtil.close on every path, including when opening failed and input is still null.
     */
    private static Drawable loadDrawable(String filePath) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);

            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return new BitmapDrawable(bitmap);
        } catch (FileNotFoundException ignored) {

        } finally {
            FileUtil.close(input);
        }

        return null;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        // With no drawable loaded or set, nothing is drawn, highlight included.
        if (drawable == null) {
            return;
        }
        // 绘制
        drawable.setBounds(0, 0, this.frame.getWidth(SizeUnit.PX), this.frame.getHeight(SizeUnit.PX));
        drawable.draw(canvas);
        // The highlight is a filled rectangle in the highlight color, drawn after the image with a
        // default Paint and extending a fixed margin past every edge. With a 200x100 px frame and
        // a 24 px margin it spans -24,-24 to 224,124.
        if (highlighted) {
            String firstHit = null;
            if (getFirstAttachment() != null){
                firstHit = getFirstAttachment().getUuid();
            }
            SearchLogUtils.info(TAG, " hit pic is " + firstHit);
            int highlightColor = context.getColor(R.color.magic_color_text_highlight_stylus);
            float fixed = context.getResources().getDimension(R.dimen.dimen_8dp); // 固定偏差
            Paint highlight = new Paint();
            highlight.setColor(highlightColor);
            canvas.drawRect(-fixed, -fixed, this.frame.getWidth(SizeUnit.PX) + fixed, this.frame.getHeight(SizeUnit.PX) + fixed, highlight);
        }
    }

    /**
     * Returns null for a null or empty list.
     */
    public CacheItem getFirstAttachment() {
        if (attachments != null && attachments.size() > 0) {
            return attachments.get(0);
        }

        return null;
    }

    /**
     * Only a non-empty list triggers a load; a null or empty list keeps the previous drawable.
     */
    public void setAttachments(List<CacheItem> attachments) {
        this.attachments = attachments;
        if (getFirstAttachment() == null) {
            return;
        }
        // The image is stretched to the frame size at draw time, so its aspect ratio is not kept.
        drawable = ImageElement.loadDrawable(getFirstAttachment().resolvePath());
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public List<CacheItem> getAttachments() {
        return attachments;
    }
}
