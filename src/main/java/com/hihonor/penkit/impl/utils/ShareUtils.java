/*
 * Supports sharing lasso pictures and other content. It names PNG files and saves them, and
 * creates a share folder under the app data dir. It grants read access on a content Uri to a mail
 * package and to one more fixed package. It also launches a chooser built from every activity that
 * handles the share intent, except this app and the instant-share package. startHnShareByType
 * builds the ACTION_SEND intent, and startHnShare turns the resolved activities into
 * LabeledIntents for the chooser.
 */
package com.hihonor.penkit.impl.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.featurelayer.sharedfeature.stylus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Share Utils
 *
 */
public class ShareUtils {
    public static final String AUTHORITIES = "com.hihonor.notepad";

    public static final String TAG = "ShareUtils";

    public static final String LASSO_PICTURE_PREFIX = "LassoPicture";

    public static final String LASSO_SHARE_SUBDIR = "/lassos/share/";

    public static final String IMAGE_NAME_SEPARATOR = "_";

    public static final String PACKAGE_NAME_OF_HNSHARE = "com.hihonor.android.instantshare";

    /**
     * The package name is assembled at class load from a vendor constant.
     */
    public static final String PACKAGE_NAME_OF_WELINK =
            "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".welink";

    public static final String CONTENTTYPE_IMAGE = "image/*";

    public static final String EMAIL_PACKAGE_NEW = "com.hihonor.email";

    /**
     * This is only the initial capacity; the buffer grows as the name is appended.
     */
    private static final int STRING_BUFFER_DEFAULT_CAPACITY = 16;

    private static final int BITMAP_COMPRESS_QUALITY = 100;

    /**
     * Appends the current time to keep names distinct: "Lasso1" at time 1000 gives
     * "Lasso1_1000.png". A null name gives "".
     */
    public static String constructLassoImageFileName(CharSequence lassoName) {
        if (lassoName == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(STRING_BUFFER_DEFAULT_CAPACITY);
        sb.append(lassoName).append(IMAGE_NAME_SEPARATOR).append(System.currentTimeMillis()).append(".png");
        return sb.toString();
    }

    public static void ensureLassoSharePicDirExists(Context context) {
        if (context == null) {
            return;
        }
        // The leading slash in LASSO_SHARE_SUBDIR still resolves under dataDir, because
        // File(parent, child) joins the two paths.
        File shareFile = new File(context.getApplicationInfo().dataDir, LASSO_SHARE_SUBDIR);
        if (!shareFile.exists()) {
            // mkdirs also creates missing parents; a failure is only logged and the caller is not
            // told.
            boolean mkdirsResult = shareFile.mkdirs();
            if (!mkdirsResult) {
                Logger.i(TAG, "mk lasso share dir failed");
            }
        }
    }

    private static void grantUriPermissionToEmail(Context context, Uri uri, int mode) {
        if (context == null || uri == null) {
            return;
        }
        // Grants only when the mail package is an enabled system or updated-system app.
        if (isAvailableSystemApp(context.getPackageManager(), EMAIL_PACKAGE_NEW)) {
            context.grantUriPermission(EMAIL_PACKAGE_NEW, uri, mode);
        } else {
            Logger.w(TAG, "no email app found");

        }
    }

    public static boolean isAvailableSystemApp(PackageManager packageManager, String pkgName) {
        boolean isInstalled = false;
        if (packageManager == null || TextUtils.isEmpty(pkgName)) {
            Logger.e(TAG, " pkgName is empty: " + pkgName);
            return isInstalled;
        }
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(pkgName, 0);
            // Either system flag qualifies, but the app must also be enabled; a package that
            // cannot be found yields false.
            isInstalled = applicationInfo != null && (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM
                    | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0 && applicationInfo.enabled;
            Logger.i(TAG, "is available system app :" + isInstalled);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, pkgName + " NameNotFoundException.");
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * saveBitmap
     *
     * @param bitmapPath String
     * @param bitmap Bitmap
     * @return boolean
     */
    public static boolean saveBitmap(String bitmapPath, Bitmap bitmap) {
        if (bitmap != null && bitmapPath != null) {
            FileOutputStream fos = null;
            try {
                File file = new File(bitmapPath);
                // createNewFile returns false when the file already exists, so an existing file is
                // never overwritten and the method returns false.
                if (file.createNewFile()) {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, fos);
                    fos.flush();
                    return true;
                }
            } catch (IOException e) {
                Logger.e(TAG, "save bitmap thumbnail failed.");
            } finally {
                // Runs on success and on IOException alike, so the stream opened above is always
                // handed to FileUtil.close.
                FileUtil.close(fos);
            }
        }
        return false;
    }

    /**
     * set Special Uri Permission
     *
     * @param imgUri Uri
     * @param context Context
     */
    public static void setSpecialUriPermission(Uri imgUri, Context context) {
        if (imgUri != null && context != null) {
            // add email permission
            grantUriPermissionToEmail(context, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // add welink permission
            context.grantUriPermission(PACKAGE_NAME_OF_WELINK, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private static void startHnShare(Context context, Intent intent) {
        try {
            PackageManager paMa = context.getPackageManager();
            // MATCH_ALL lists every matching activity, not only the default ones.
            List<ResolveInfo> resolveInfos = paMa.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            List<LabeledIntent> labeledIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo == null) {
                    Log.e(TAG, "resolveInfo.activityInfo is null");
                    continue;
                }
                String resolvePkgName = resolveInfo.activityInfo.packageName;
                // The check uses contains, so any package whose name includes either string is
                // also left out.
                if (resolvePkgName.contains(context.getPackageName())
                        || resolvePkgName.contains(PACKAGE_NAME_OF_HNSHARE)) {
                    continue;
                }
                // The same intent object is retargeted on each pass before it is wrapped in a
                // LabeledIntent.
                intent.setComponent(new ComponentName(resolvePkgName, resolveInfo.activityInfo.name));
                Utils.setSafetyFlag(intent);
                labeledIntents.add(new LabeledIntent(intent, resolvePkgName, resolveInfo.loadLabel(paMa),
                        resolveInfo.icon));
            }
            if (labeledIntents.size() > 0) {
                // After reversing, the last resolved activity becomes the chooser's base intent
                // and the rest go into EXTRA_INITIAL_INTENTS. When no activity remains, nothing is
                // launched.
                Collections.reverse(labeledIntents);
                Intent choiceIntent = labeledIntents.remove(0);
                Intent finalChoiceIntent = Intent.createChooser(choiceIntent, context.getResources()
                        .getString(R.string.notepad_handwrite_lasso_menu_6));
                LabeledIntent[] labeledIntentArr = labeledIntents.toArray(new LabeledIntent[0]);
                finalChoiceIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentArr);
                Utils.startActivitySafety(context, finalChoiceIntent);
            }
        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "start hn share by type not found error");
        }
    }

    /**
     * start to share record
     *
     * @param context context
     * @param type image type / audio type
     * @param uri the share uri
     */
    public static void startHnShareByType(Context context, String type, Uri uri) {
        if (context == null || TextUtils.isEmpty(type)) {
            Logger.e(TAG, "start hn share by type context or type is null");
            return;
        }
        // Rejects a Uri whose string form is empty as well as a null one.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Logger.e(TAG, "start hn share by type path is null");
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen target read the shared Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startHnShare(context, shareIntent);
    }
}
