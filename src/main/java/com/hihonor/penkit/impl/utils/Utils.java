/*
 * Static helpers shared across the stylus code: unit conversion through display metrics, locale
 * and device checks from system properties, saving and type checks for inserted images, and
 * copying the attachments of copied elements through a cache folder. It also covers region tests
 * for lasso paths, the scale between view pixels and the 1000-wide stroke page, and small
 * preference and intent helpers. Many methods return a neutral value (the input, 0, false, null or
 * the default) when the context or argument is null, rather than throwing. The cache methods work
 * in pairs: copyTo...Cache writes <name>_<index>_<i> files, and copyFrom...Cache with the same
 * index reads them back.
 */
package com.hihonor.penkit.impl.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.featurelayer.sharedfeature.stylus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import beltanix.CacheItem;
import note.util.NotesUtils;
import sticker.model.StickerElement;

/**
 * Common helpers: units, locale and device checks, images, the element clipboard cache and preferences.
 */
public final class Utils {
    private static final String TAG = "Utils";

    /**
     * Preferences file shared by the error-code timestamps and by the readInSP/writeToSP values.
     */
    private static final String SP_NAME = "stylus_settings";

    // sub folder of the cache dir that holds the attachments of copied image and math elements
    private static final String CLIP_CACHE_DIR = "element_clip";

    // default text size of a text element, in sp (StickerElement's 41.28 = 16 * 2.58)
    private static final float BASE_TEXT_SIZE = 16f;

    // stroke coordinates are stored in a page 1000 units wide
    private static final float HANDWRITING_PAGE_WIDTH = 1000f;

    // longest side of an inserted image, in px (common maximum texture size)
    private static final int MAX_IMAGE_SIDE = 4096;

    /**
     * MIME types accepted by isSupportPic; the uri's type is lower-cased before it is compared
     * with these.
     */
    private static final List<String> SUPPORTED_PIC_TYPES = Arrays.asList("image/jpeg", "image/jpg", "image/png",
            "image/webp", "image/bmp", "image/heic", "image/heif");

    private Utils() {
    }

    public static int dipToPx(Context context, float dp) {
        if (context == null) {
            // Without a context, dp is returned unchanged, as if the density were 1.
            return (int) dp;
        }
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDip(Context context, float px) {
        // Divides by density, not scaledDensity, and does not round. Without a context, px is
        // returned as it is.
        return context == null ? px : px / context.getResources().getDisplayMetrics().density;
    }

    public static float spToPx(Context context, float sp) {
        return context == null ? sp
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float pxToSp(Context context, float px) {
        // Uses scaledDensity, so the user's font scale is undone as well, matching the SP
        // conversion in spToPx.
        return context == null ? px : px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getBaseTextSize() {
        return BASE_TEXT_SIZE;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the layout is mirrored for a right-to-left language such as Arabic.
     */
    public static boolean isArabicLanguage() {
        // Returns true for any right-to-left locale, not only Arabic, because it simply returns
        // isRtl().
        return isRtl();
    }

    /**
     * Device form factor: 0 phone, 1 pad, 2 foldable.
     */
    public static int isPhoneOrPadorFold(Context context) {
        // reads HwFoldScreenManagerEx.isFoldable() by reflection, then isTablet()
        if (FoldScreenReflectionInternal.getInstance().isFoldable()) {
            // A foldable returns 2 even if it would also count as a tablet, because the fold check
            // comes first.
            return 2;
        }
        return isTablet() ? 1 : 0;
    }

    public static boolean isTablet() {
        // reads ro.build.characteristics, which holds "tablet" on tablets
        return SystemPropertiesEx.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isSupportDevice800() {
        // reads the MagicOS version from ro.build.version.magic: 8.0.0
        return getMagicVersion() == 800;
    }

    public static boolean isSupportLeastDevice801() {
        // reads the MagicOS version from ro.build.version.magic: 8.0.1 or later
        return getMagicVersion() >= 801;
    }

    public static boolean isMagic6() {
        // reads the MagicOS version from ro.build.version.magic: 6.0 or later has the HiView reporting API
        return getMagicVersion() >= 600;
    }

    public static boolean getPredictSwitchValue() {
        // reads log.tag.TrajectoryPredictor (setprop log.tag.TrajectoryPredictor DEBUG turns the predictor log on)
        return Log.isLoggable("TrajectoryPredictor", Log.DEBUG);
    }

    // "MagicOS_8.0.1" -> 801; 0 where the property is absent
    private static int getMagicVersion() {
        String[] parts = SystemPropertiesEx.get("ro.build.version.magic", "").replaceAll("[^0-9.]", "").split("\\.");
        int version = 0;
        for (int i = 0; i < 3; i++) {
            // Takes at most three dot-separated parts, one decimal place each. Parts that are
            // missing count as 0, so "8.0" gives 800, and anything after the third part is
            // ignored.
            version = version * 10 + (i < parts.length ? NotesUtils.parseIntOrDefault(parts[i], 0) : 0);
        }
        return version;
    }

    public static Context getStylusModuleContext() {
        return NotesUtils.getAppContext();
    }

    /**
     * Walks up the view parents until one has an Activity as context.
     *
     * @param view start view
     * @return the activity, or null
     */
    public static Activity getActivityFromView(View view) {
        // The loop climbs while the view's context is not itself an Activity. A context that only
        // wraps an Activity does not stop the walk, so the search continues with the parent.
        while (view != null && !(view.getContext() instanceof Activity)) {
            ViewParent parent = view.getParent();
            // A parent that is not a View, such as the view root, ends the walk with null.
            view = parent instanceof View ? (View) parent : null;
        }
        return view == null ? null : (Activity) view.getContext();
    }

    public static int getCurrentActivityWindowMode(Activity activity) {
        return MultiWindowReflectionInternal.getInstance().isMultiWindow(activity);
    }

    /**
     * Tints the text cursor and the selection handles with the accent color (API 29+).
     */
    public static void updateCursorAndSelectHandleColor(TextView textView) {
        // The cursor and selection-handle getters and setters used below exist only from API 29.
        if (textView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        int color = textView.getContext().getColor(R.color.magic_accent_stylus);
        // Each part is tinted and set back only if the view has a drawable for it; a null getter
        // result leaves that part unchanged.
        Drawable cursor = tint(textView.getTextCursorDrawable(), color);
        if (cursor != null) {
            textView.setTextCursorDrawable(cursor);
        }
        Drawable handle = tint(textView.getTextSelectHandle(), color);
        if (handle != null) {
            textView.setTextSelectHandle(handle);
        }
        Drawable left = tint(textView.getTextSelectHandleLeft(), color);
        if (left != null) {
            textView.setTextSelectHandleLeft(left);
        }
        Drawable right = tint(textView.getTextSelectHandleRight(), color);
        if (right != null) {
            textView.setTextSelectHandleRight(right);
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same drawable resource.
        Drawable mutated = drawable.mutate();
        mutated.setTint(color);
        return mutated;
    }

    /**
     * Decodes the image behind the uri and writes it to workSpace/fileName.
     *
     * @return the attachment, or null if the image cannot be decoded or the file cannot be created
     */
    public static CacheItem saveImage(String fileName, String prefix, Uri uri, String workSpace, Context context) {
        File file = new File(workSpace, fileName);
        // The image is decoded before the file is created, so an image that cannot be decoded
        // leaves no empty file behind.
        Bitmap bitmap = ImageUtil.getResizeImageBytes(context, uri);
        if (bitmap == null) {
            return null;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The output format follows the source MIME type. webp and png keep their format,
                // and every other type, including jpeg, heic, bmp and an unknown "", is written as
                // JPEG at quality 100.
                switch (ImageUtil.getImageType(uri, context)) {
                    case "image/webp":
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                        break;
                    case "image/png":
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        break;
                    default:
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        break;
                }
                out.flush();
            } catch (IOException e) {
                // A write failure is only logged, and the CacheItem is still returned.
                Logger.e(TAG, "saveImage failed");
            }
        }
        return new CacheItem(prefix, fileName, workSpace);
    }

    public static boolean isSupportPic(UriImage uriImage) {
        // Needs positive dimensions and a listed type. The type is lower-cased with Locale.ROOT,
        // so "IMAGE/PNG" also matches.
        return uriImage != null && uriImage.getWidth() > 0 && uriImage.getHeight() > 0
                && uriImage.getContentType() != null
                && SUPPORTED_PIC_TYPES.contains(uriImage.getContentType().toLowerCase(Locale.ROOT));
    }

    public static boolean saveBitmapToPng(Bitmap bitmap, String path) {
        return ShareUtils.saveBitmap(path, bitmap);
    }

    public static Bitmap drawableToBitmapWithTargetSize(Drawable drawable, int width, int height) {
        // A missing drawable or a non-positive size returns null instead of reaching
        // Bitmap.createBitmap, which rejects such sizes.
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds make the drawable fill the whole bitmap, stretched to width x height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        try {
            // Commons IO creates missing parent directories of the destination, so the
            // element_clip folder does not have to exist beforehand.
            FileUtils.copyFile(new File(srcPath), new File(dstPath));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copyFile failed");
            return false;
        }
    }

    public static String getCurrentStoragePath(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /**
     * Deletes the attachments left in the cache by an earlier copy of elements.
     */
    public static void clearImageCache(File cacheDir) {
        FileUtil.clearDir(new File(cacheDir, CLIP_CACHE_DIR));
    }

    public static void copyToImageCache(StickerElement element, File cacheDir, int index) {
        // index tells apart the elements of one copy. For example, element 2's attachments go to
        // image_2_0, image_2_1 and so on, and copyFromImageCache must be given the same index.
        copyToCache(element, cacheDir, "image_" + index);
    }

    public static void copyToMathCache(StickerElement element, File cacheDir, int index) {
        copyToCache(element, cacheDir, "math_" + index);
    }

    public static void copyFromImageCache(StickerElement element, File cacheDir, int index) {
        copyFromCache(element, cacheDir, "image_" + index, false);
    }

    public static void copyFromMathCache(StickerElement element, File cacheDir, int index) {
        copyFromCache(element, cacheDir, "math_" + index, true);
    }

    // copies attachment i of the element to cacheDir/element_clip/<name>_<i>
    private static void copyToCache(StickerElement element, File cacheDir, String name) {
        // A null element or attachment list copies nothing. A failed copy is only logged by
        // copyFile, and the loop moves on to the next attachment.
        List<CacheItem> items = element == null ? null : element.getAttachData();
        for (int i = 0; items != null && i < items.size(); i++) {
            copyFile(items.get(i).resolvePath(), new File(new File(cacheDir, CLIP_CACHE_DIR), name + "_" + i).getPath());
        }
    }

    // copies the cached attachments into each item's directory under a new prefix and name
    private static void copyFromCache(StickerElement element, File cacheDir, String name, boolean isMath) {
        List<CacheItem> items = element == null ? null : element.getAttachData();
        for (int i = 0; items != null && i < items.size(); i++) {
            CacheItem item = items.get(i);
            // Each attachment gets a new unique prefix and file name, so a pasted element does not
            // share files with the element it was copied from.
            String prefix = FileUtil.getUniqueAttachmentPrefix();
            String fileName = isMath ? FileUtil.constructMathFileName(prefix) : FileUtil.constructImageFileName(prefix);
            File cached = new File(new File(cacheDir, CLIP_CACHE_DIR), name + "_" + i);
            // The item is pointed at the new file only if the copy succeeds; otherwise it keeps
            // its old uuid and path.
            if (copyFile(cached.getPath(), new File(item.getDirectory(), fileName).getPath())) {
                item.setUuid(prefix);
                item.setPath(fileName);
            }
        }
    }

    public static Region getRegionFromPath(Path path) {
        if (path == null) {
            return null;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // Region.setPath needs a clip region. The path's bounds, cut to whole pixels by
        // truncation, serve as that clip.
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region;
    }

    public static boolean isInPath(Path path, float x, float y) {
        Region region = getRegionFromPath(path);
        // The point is truncated to whole pixels before the test, and a null path gives false.
        return region != null && region.contains((int) x, (int) y);
    }

    public static float getHandWritingScale(int viewWidth) {
        // For example, a 1500 px wide view gives 1.5, so a stroke point at x = 200 is drawn at 300
        // px. Dividing by this value maps view pixels back to page units.
        return viewWidth / HANDWRITING_PAGE_WIDTH;
    }

    /**
     * Fills the handwriting search hits, given in the 1000-wide page space, with the highlight color.
     */
    public static void drawRectToCanvas(Context context, Canvas canvas, List<RectF> rects, float scale) {
        if (context == null || canvas == null || rects == null || rects.isEmpty()) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(context.getColor(R.color.magic_color_text_highlight_stylus));
        for (RectF rect : rects) {
            if (rect != null) {
                // Each rect is multiplied by scale to go from page units to canvas pixels; null
                // entries are skipped.
                canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, paint);
            }
        }
    }

    /**
     * Scales both sides down in proportion so that neither exceeds MAX_IMAGE_SIDE.
     *
     * @return {width, height}
     */
    public static int[] checkImgSize(int width, int height) {
        int longSide = Math.max(width, height);
        if (longSide <= MAX_IMAGE_SIDE) {
            return new int[]{width, height};
        }
        // Example: 8192 x 3000 gives a ratio of 0.5 and returns {4096, 1500}. Math.max(1, ...)
        // keeps a very thin side from rounding down to 0.
        float ratio = (float) MAX_IMAGE_SIDE / longSide;
        return new int[]{Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio))};
    }

    public static long getLastErrorCodeTime(String code, String keyPrefix) {
        Context context = getStylusModuleContext();
        if (context == null) {
            return 0;
        }
        // The key is keyPrefix followed by code. 0 means the time was never recorded or there is
        // no context.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(keyPrefix + code, 0);
    }

    public static void setLastErrorCodeTime(String code, String keyPrefix) {
        Context context = getStylusModuleContext();
        if (context != null) {
            // apply() writes asynchronously, so this returns before the time is on disk.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(keyPrefix + code, System.currentTimeMillis()).apply();
        }
    }

    public static int readInSP(Context context, String key, int def) {
        if (context == null) {
            return def;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void writeToSP(Context context, String key, int value) {
        if (context != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        }
    }

    public static boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isAppExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // NameNotFoundException is how the package manager reports that the package is not
            // installed.
            return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Leaves an intent for another app only the read grant on its uris.
     */
    public static void setSafetyFlag(Intent intent) {
        if (intent != null) {
            // Clears the write, persistable and prefix grants; a read grant, if set, stays.
            intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        }
    }

    public static void startActivitySafety(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing target activity or a refused start is logged, not thrown.
            Logger.e(TAG, "startActivity failed");
        }
    }
}
