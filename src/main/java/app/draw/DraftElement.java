/*
 * Draws a square thumbnail decoded from the first attachment's file inside a rounded-rectangle
 * clip sized from the frame. It shows a thin border, or when highlighted a blurred glow and a
 * thicker accent stroke. setAttachments and reloadBitmap decode into the bitmap field. draw builds
 * the clip path and paints from the frame width on first use and reuses them afterwards. Nothing
 * is drawn while the bitmap is null or the element is disabled.
 */
package app.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.hihonor.featurelayer.sharedfeature.stylus.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import beltanix.CacheItem;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

public class DraftElement extends ClipElement {

    /**
     * Square image from loadCroppedBitmap; it is null until a load succeeds, and draw skips
     * everything while it is null.
     */
    private Bitmap bitmap;
    private Paint glowPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint accentPaint;
    private Path clipPath;
    private List<CacheItem> attachments;

    private boolean highlighted = false;
    private boolean enabled = true;

    public DraftElement(ElementPosition frame) {
        super(frame);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLACK);
    }

    /**
     * Decodes the file and copies it into a min(width, height) square starting at the top-left
     * corner, so a 1200x800 image keeps its left 800x800 region. Returns null when decoding fails
     * or the file cannot be read.
     */
    private static Bitmap loadCroppedBitmap(String filePath) {
        try(InputStream is = new FileInputStream(filePath)) {

            Bitmap raw = BitmapFactory.decodeStream(is);
            if (raw == null) return null;
            int oW = raw.getWidth();
            int oH = raw.getHeight();
            int min = Math.min(oW, oH);
            Bitmap bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(raw, 0, 0, paint);
            return bitmap;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Each object is built only on the first call and kept afterwards, sized from the frame width
     * in pixels. For a 720 px width the corner radius is 120, the border stroke 5, the accent
     * stroke 10 and the outer glow blur radius 80.
     */
    private void initParams(Context context) {
        final float x = this.frame.getWidth(SizeUnit.PX);
        final float y = this.frame.getHeight(SizeUnit.PX);
        if (this.clipPath == null) {
            this.clipPath = new Path();
            this.clipPath.addRoundRect(0, 0, x, y, x / 6, x / 6, Path.Direction.CW);
            this.clipPath.close();
        }
        if (this.borderPaint == null) {
            this.borderPaint = new Paint();
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(context.getColor(R.color.draft_border));
            this.borderPaint.setStrokeWidth(x / 144);
        }
        if (this.accentPaint == null) {
            this.accentPaint = new Paint();
            this.accentPaint.setStyle(Paint.Style.STROKE);
            this.accentPaint.setAntiAlias(true);
            this.accentPaint.setColor(context.getColor(R.color.magic_accent_stylus));
            this.accentPaint.setStrokeWidth(x / 72);
        }
        if (this.glowPaint == null) {
            this.glowPaint = new Paint();
            this.glowPaint.setStyle(Paint.Style.STROKE);
            this.glowPaint.setAntiAlias(true);
            this.glowPaint.setColor(context.getColor(R.color.magic_accent_stylus));
            this.glowPaint.setMaskFilter(new BlurMaskFilter(x / 9, BlurMaskFilter.Blur.OUTER));
        }
    }

    public CacheItem getFirstAttachment() {
        if (this.attachments != null && this.attachments.size() > 0) {
            return this.attachments.get(0);
        }

        return null;
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        if (this.bitmap == null) return;

        if (!enabled) return;

        this.initParams(context);
        // The glow is painted before the save and clip, so the clip does not cut it off; the
        // bitmap is then drawn over it.
        if (highlighted) canvas.drawPath(clipPath, this.glowPaint);
        canvas.save();
        canvas.clipPath(this.clipPath);
        // Scales the square bitmap so its width matches the frame: a 720 px bitmap in a 360 px
        // frame gives 0.5. The clip path trims whatever falls below a frame shorter than it is
        // wide.
        final float scale = this.frame.getWidth(SizeUnit.PX) * 1.F / this.bitmap.getWidth();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, this.bitmapPaint);
        canvas.restore();
        if (highlighted) canvas.drawPath(clipPath, this.accentPaint);
        else canvas.drawPath(clipPath, this.borderPaint);
    }

    public List<CacheItem> getAttachments() {
        return attachments;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Re-reads the first attachment's file. A failed load sets the bitmap to null, so draw skips
     * the element until a later load succeeds.
     */
    public void reloadBitmap() {
        CacheItem firstHit = getFirstAttachment();
        if (firstHit == null) {
            return;
        }
        this.bitmap = DraftElement.loadCroppedBitmap(firstHit.resolvePath());
    }

    public void setAttachments(List<CacheItem> attachments) {
        this.attachments = attachments;
        if (getFirstAttachment() == null) {
            return;
        }
        // A null or empty list returns early and leaves the previously loaded bitmap in place.
        this.bitmap = DraftElement.loadCroppedBitmap(getFirstAttachment().resolvePath());
    }

}
