/*
 * File and media helpers for attachments: building timestamped attachment file names from a random
 * prefix, deleting files and directory trees, reading a text file into one string, and launching a
 * gallery picker after a storage permission check. selectMediaByType relies on checkPermissions,
 * which only starts the permission request and returns false, so the picker opens only when the
 * permission was already granted and the caller must invoke it again after the grant. Failures are
 * logged rather than thrown: deletion problems become log entries, a failed read returns a fixed
 * fallback string, and close swallows IOException.
 */
package com.hihonor.penkit.impl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BoundedInputStream;

/**
 * 文件处理
 */
public class FileUtil {
    /**
     * 多媒体申请写入权限请求码
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 101;
    /**
     * Fallback returned by readFileToString on any IOException, including a missing file.
     */
    private static final String DEFAULT_LANGUAGE_CONTENT = "[]";
    private static final int EXPECTED_BUFFER_DATA = 1024;
    private static final long MAX_SIZE = Long.MAX_VALUE;
    private static final String TAG = "FileUtil";

    /**
     * 图片文件名称分割符
     */
    public static final String IMAGE_NAME_SEPARATOR = "_";

    private FileUtil() {
    }

    /**
     * Returns true only when the permission is already granted; otherwise the request is started
     * asynchronously and false is returned, with the outcome delivered to the activity under
     * requestCode.
     */
    public static boolean checkPermissions(Activity activity, String permission, int requestCode) {
        boolean flag = true;
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            String[] permissions = new String[1];
            permissions[0] = permission;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return flag;
    }

    /**
     * Removes everything inside the directory but keeps the directory itself; a null, missing,
     * plain-file, unlistable or empty argument is a no-op.
     */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }

        if (dir.isFile()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        if (files.length == 0) {
            return;
        }

        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * close {@link Closeable}
     *
     * @param closeable closeable stream
     */
    public static void close(Closeable closeable) {
        // Any IOException from close is logged without its message and not rethrown.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "IOException");
        }
    }

    public static String constructImageFileName(String attachmentFolderPrefix) {
        // 文件格式 <prefix>_1577356800000_element.jpg
        return attachmentFolderPrefix + IMAGE_NAME_SEPARATOR + System.currentTimeMillis()
                + IMAGE_NAME_SEPARATOR + "element.jpg";
    }

    /**
     * Same pattern as image names; two calls with the same prefix in the same millisecond produce
     * the same name.
     */
    public static String constructMathFileName(String attachmentFolderPrefix) {
        return attachmentFolderPrefix + IMAGE_NAME_SEPARATOR + System.currentTimeMillis()
                + IMAGE_NAME_SEPARATOR + "math.jpg";
    }

    /**
     * Deletes depth-first: children are removed before their directory because File.delete fails
     * on a non-empty directory.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            if (!file.delete()) {
                Logger.w(TAG, "failed to delete file " + file.getName());
            } else {
                Logger.i(TAG, "delete file " + file.getName());
            }
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (File f : files) {
                        deleteFile(f);
                    }
                }
            }
        }

        // Reached for directories after their children; if any child could not be deleted, this
        // delete fails and only a warning is logged.
        if (file.delete()) {
            Logger.i(TAG, "delete empty dir " + file.getName());
        } else {
            Logger.w(TAG, "failed to delete directory " + file.getName());
        }
    }

    public static String getUniqueAttachmentPrefix() {
        // Turns the four hyphens of a 36-character UUID into '$', keeping the length at 36.
        return UUID.randomUUID().toString().replace("-", "$");
    }

    /**
     * read file
     *
     * @param fileChooser file location
     * @return Content of file
     */
    public static String readFileToString(File fileChooser) {
        // Both streams are closed by try-with-resources, and bytes are decoded with the platform
        // default charset.
        try (InputStream inputStream = new BoundedInputStream(new FileInputStream(fileChooser), MAX_SIZE);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(inputStream, Charset.defaultCharset()))) {
            LineIterator it = new LineIterator(reader);
            StringBuilder content = new StringBuilder(EXPECTED_BUFFER_DATA);
            // LineIterator strips line terminators, so lines are joined with no separator: a file
            // containing "a\nb" returns "ab".
            while (it.hasNext()) {
                content.append(it.next());
            }
            return content.toString();
        } catch (IOException e) {
            Logger.e(TAG, "read file to String error.");
            return DEFAULT_LANGUAGE_CONTENT;
        }
    }

    public static void selectMediaByType(Context context) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Stops here when the permission is missing; the picker is not launched until a later call
        // after the grant.
        if (!checkPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Restricted to one gallery package; if it cannot handle the intent, the exception is
            // caught and nothing is shown.
            intent.setPackage("com.hihonor.photos");
            intent.setType(ShareUtils.CONTENTTYPE_IMAGE);
            intent.putExtra("support-multipick-items", true);
            intent.putExtra("max-select-count", 1);
            intent.putExtra("return-uris-for-multipick", true);
            // Reuses request code 101, so the picker result arrives in onActivityResult with the
            // same code used for the permission request.
            activity.startActivityForResult(intent, FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
        } catch (ActivityNotFoundException e) {
        }
    }
}
