package com.hihonor.penkit.impl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding of the images inserted into a note.
 */
public final class ImageUtil {
    private static final String TAG = "ImageUtil";

    // longest side of a decoded image, in px
    private static final int MAX_DECODE_SIDE = 4096;

    private ImageUtil() {
    }

    /**
     * Decodes the image behind a content: or file: uri, sampled down so that no side exceeds MAX_DECODE_SIDE.
     *
     * @param context context
     * @param uri image uri
     * @return the bitmap, or null if it cannot be decoded
     */
    public static Bitmap getResizeImageBytes(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        UriImage image = new UriImage(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(image.getWidth(), image.getHeight()) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        BitmapOptionsHelper.setPreferredColorSpace(options, ColorSpace.get(ColorSpace.Named.SRGB));
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        } catch (IOException | SecurityException | IllegalStateException e) {
            Logger.e(TAG, "decode image failed");
            return null;
        }
    }

    /**
     * MIME type of the image, "" if unknown.
     */
    public static String getImageType(Uri uri, Context context) {
        if (context == null || uri == null) {
            return "";
        }
        String type = new UriImage(context, uri).getContentType();
        return type == null ? "" : type;
    }

    /**
     * Draws a (vector) drawable into a square bitmap of size x size px.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int resId, float size) {
        return Utils.drawableToBitmapWithTargetSize(context.getDrawable(resId), (int) size, (int) size);
    }
}
