/*
 * Describes one cached file by a uuid and a relative path, both serialized by Gson, plus a
 * directory that is kept out of serialization. The directory must be set before resolvePath is
 * called. resolvePath first tries directory/path, then the lexically greatest file name in the
 * directory that starts with the uuid, and otherwise returns directory/path unresolved. Equality
 * and hashing use only uuid and path.
 */
package beltanix;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public class CacheItem {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("path")
    private String path;

    /**
     * Transient, so Gson neither writes nor reads it, and a deserialized item holds null here
     * until setDirectory is called.
     */
    private transient String directory;

    public CacheItem(String uuid, String path, String directory)
    {
        this.uuid = uuid;
        this.path = path;
        this.directory = directory;
    }

    private static boolean matchesPrefix(String pattern, File file, String name) {
        return name.startsWith(pattern);
    }

    // Returns the last name, in sorted order, of the files in the directory that start with the given prefix.
    private String findLatestMatch(String uuid) {
        String result = null;
        // A null or empty directory gives null, which sends resolvePath to its last fallback.
        if(TextUtils.isEmpty(directory)) return result;
        File dir = new File(directory);
        if(dir.exists() && dir.isDirectory())
        {
            String[] fileNames = dir.list((file, name) -> matchesPrefix(uuid,file,name));
            if(fileNames == null || fileNames.length < 1) return result;
            // Ascending string order puts the greatest name last, e.g. abc-1 and abc-2 yield
            // abc-2.
            Arrays.sort(fileNames);
            result = fileNames[fileNames.length - 1];
        }
        return result;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CacheItem cacheItem = (CacheItem) o;
        // The directory is left out, so items that differ only in directory are equal.
        return Objects.equals(uuid, cacheItem.uuid) &&
                Objects.equals(path, cacheItem.path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public int hashCode() {
        return Objects.hash(uuid, path);
    }

    public String resolvePath() {
        File file = new File(directory, path);
        if(file.exists() && file.isFile())
        {
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                // A canonicalization failure returns an empty string instead of going on to the
                // uuid fallback.
                return "";
            }
        }

        // Fall back to the newest file whose name starts with the uuid.
        String fileName = findLatestMatch(uuid);
        if(fileName != null)
        {
            return directory + "/" + fileName;
        }
        return directory + "/" + path;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
