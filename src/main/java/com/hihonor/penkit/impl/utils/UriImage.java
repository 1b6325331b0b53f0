/*
 * Wraps an image Uri and gathers its MIME type, path, file name and pixel size once, at
 * construction. The constructor picks an init step by scheme: for content uris it queries the
 * resolver for a single row, and for file uris it works from the path's extension. It then opens
 * the stream to read only the image bounds. Most failures inside these steps are logged rather
 * than thrown, so fields keep their defaults (null or 0). The getters only read state set during
 * construction.
 */
package com.hihonor.penkit.impl.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriImage {
    private static final String TAG = "UriImage";

    private int mHeight;

    private final Uri mUri;

    private final Context mContext;

    private int mWidth;

    private String mContentType;

    private String mPath;

    private String mSrc;

    /**
     * Rotation in degrees; it decides in decodeBoundsInfo whether width and height are swapped,
     * and no shown code sets it to anything but 0.
     */
    private int mOrientation = 0;

    private static final int MMS_PART_ID = 12;

    /**
     * The root code -1 is what match returns for unregistered uris; the static block maps "mms"
     * uris with path part/<number> to MMS_PART_ID.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(-1);

    static {
        URL_MATCHER.addURI("mms", "part/#", MMS_PART_ID);
    }

    /**
     * Creates an image from a content: or file: uri and reads its bounds.
     * An IllegalArgumentException is thrown if context or uri is null.
     *
     * @param context A context
     * @param uri     The Uri of the image. It must be a content: or file: uri.
     */
    public UriImage(final Context context, final Uri uri) {
        // Checked before any field is assigned, so a null argument never yields a half-built
        // object.
        if ((context == null) || (uri == null)) {
            throw new IllegalArgumentException();
        }

        // The comparison is case-sensitive; any other scheme, or none, skips both init steps and
        // leaves content type, path and src null.
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            initFromContentUri(context, uri);
        } else if ("file".equals(scheme)) {
            initFromFile(uri);
        }
        // These must be set before decodeBoundsInfo, which reads both.
        mContext = context;
        mUri = uri;
        decodeBoundsInfo();
    }

    // Derives the src name from the last segment of the path.
    private void buildSrcFromPath() {
        if (mPath == null) {
            return;
        }

        // With no slash, lastIndexOf gives -1 and substring(0) keeps the whole path;
        // "dir/.cat.jpg" becomes ".cat.jpg", then "cat.jpg", while a lone "." is kept.
        int slash = mPath.lastIndexOf('/');
        mSrc = mPath.substring(slash + 1);

        if (mSrc.startsWith(".") && (mSrc.length() > 1)) {
            mSrc = mSrc.substring(1);
        }

        // Replace all spaces with underscores.
        mSrc = mSrc.replace(' ', '_');
    }

    private void decodeBoundsInfo() {
        InputStream input = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            input = resolver.openInputStream(mUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // An odd number of quarter turns swaps the axes: 90 gives 90/90=1, odd, so a 400x300
            // image reports width 300; 180 gives 2, even, no swap.
            if ((mOrientation / 90) % 2 != 0) {
                mWidth = height;
                mHeight = width;
            } else {
                mWidth = width;
                mHeight = height;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "IOException caught while opening stream");
        } catch (SecurityException e) {
            Log.w(TAG, "decodeBoundsInfo openInputStream Permission Denial");
        } catch (IllegalStateException e){
            Log.e(TAG, "IllegalStateException caught when open stream");
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream");
                }
            }
        }
    }

    /**
     * Initialize an image object from a content uri.
     */
    private void initFromContentUri(final Context context, final Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        mSrc = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (null == cursor) {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }
            // Exactly one row is required; both throws here are caught below, so construction goes
            // on with default fields.
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                throw new IllegalArgumentException("Query on " + uri + " returns 0 or multiple rows.");
            }

            String path = null;
            if (uri != null) {
                path = uri.getPath();
                int index;
                try {
                    // MIME type is looked up first in the MediaStore column, then in a "mimetype"
                    // column, and finally from the resolver's getType for the uri.
                    index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                    mContentType = cursor.getString(index);
                } catch (IllegalArgumentException e) {
                    try {
                        index = cursor.getColumnIndexOrThrow("mimetype");
                        mContentType = cursor.getString(index);
                    } catch (IllegalArgumentException e2) {
                        mContentType = contentResolver.getType(uri);
                        Log.v(TAG,"initFromContentUri, getType => " + mContentType);
                    }
                }
                // getColumnIndex returns -1 when the column is absent; an empty name becomes null
                // so the path fallback below runs.
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                if (dataIndex != -1) {
                    mSrc = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(mSrc)) {
                        mSrc = mSrc.replace(' ', '_');
                    } else {
                        mSrc = null;
                    }
                }
                // 来自记事本或本应用的图片不做旋转处理
                String uriStr = uri.toString();
                if (uriStr.contains(PackageSupport.NOTEPAD_PACKAGE_OLD) || uriStr.contains(context.getPackageName())) {
                    mOrientation = 0;
                }
                mPath = path;
                // Only runs when no usable display name was found, deriving src from the uri path
                // instead.
                if (mSrc == null) {
                    buildSrcFromPath();
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "initFromContentUri couldn't load image uri: ");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initFromContentUri couldn't load image uri: illegail argus");
        } catch (SecurityException e) {
            Log.e(TAG, "Permission Denial: opening provider");
        } finally {
            // Closed on every path, including after the exceptions caught above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initFromFile(final Uri uri) {
        mPath = uri.getPath();
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // If the helper yields no extension, the text after the last dot is used; a path without a
        // dot leaves the extension empty.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mPath);
        if (TextUtils.isEmpty(fileExtension)) {
            int dot = mPath.lastIndexOf('.');
            if (dot >= 0) {
                fileExtension = mPath.substring(dot + 1);
            }
        }
        mContentType = map.getMimeTypeFromExtension(fileExtension);
        buildSrcFromPath();
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * Already swapped for odd quarter turns; 0 when bounds could not be read.
     */
    public int getHeight() {
        return mHeight;
    }

    public String getPath() {
        return mPath;
    }

    /*
     * Returns the file name of the image. If the path is
     * 'dir/cat.jpg' then the src is 'cat.jpg'.
     */
    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getWidth() {
        return mWidth;
    }
}
