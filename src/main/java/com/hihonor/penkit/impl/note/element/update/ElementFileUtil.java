/*
 * Rewrites the element identifiers in a sticker template JSON file using a map from old UUIDs to
 * new ones. updateElementId checks the file and the map, then parses the whole file with Gson into
 * a StickerTemplate. It swaps each element's UUID, and through replaceId it also swaps each
 * attached CacheItem's UUID and path, then writes the template back over the same file. The reader
 * is closed before the file is reopened for writing, because opening a FileOutputStream truncates
 * the file. Failures are logged and returned as false.
 */
package com.hihonor.penkit.impl.note.element.update;

import android.util.Log;

import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

import com.google.gson.Gson;
import com.hihonor.featurelayer.sharedfeature.note.update.IElementFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import beltanix.CacheItem;

public class ElementFileUtil implements IElementFileUtil {

    /**
     * Only items whose UUID is a key in the map are changed. String.replace substitutes every
     * occurrence of the old UUID, so the map {"a1"→"b2"} turns the path "/cache/a1/img.png" into
     * "/cache/b2/img.png".
     */
    private static void replaceId(Map<String, String> uuidMap, CacheItem data) {
        String uuid = data.getUuid();
        String path = data.getPath();
        if (uuidMap.containsKey(uuid)) {
            data.setUuid(uuidMap.get(uuid));
            data.setPath(path.replace(uuid, uuidMap.get(uuid)));
        }
    }

    @Override
    public boolean updateElementId(String targetJsonFilePath, Map<String, String> uuidMap) {
        File file = new File(targetJsonFilePath);
        if (!file.exists()) {
            Log.e("ElementFileUtil", "updateElementId: file not exists");
            return false;
        }
        if (uuidMap == null || uuidMap.isEmpty()) {
            Log.e("ElementFileUtil", "updateElementId: uuidMap can not be null or empty");
            return false;
        }
        StickerTemplate stickerTemplate;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(targetJsonFilePath),
                StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            stickerTemplate = gson.fromJson(reader, StickerTemplate.class);
            // Gson returns null for an empty file, and a template without an elements list has
            // nothing to remap. In both cases the method returns false and leaves the file
            // untouched.
            if (stickerTemplate == null || stickerTemplate.getElements() == null) {
                return false;
            }
            for (StickerElement element : stickerTemplate.getElements()) {
                String uuid = element.getUuid();
                if (uuidMap.containsKey(uuid)) {
                    element.setUuid(uuidMap.get(uuid));
                }
                List<CacheItem> datas = element.getAttachData();
                // Elements without attachments still keep the UUID change made just above.
                if (datas == null) {
                    continue;
                }
                datas.forEach(data -> replaceId(uuidMap, data));
            }
        } catch (IOException e) {
            Log.e("ElementFileUtil", "updateElementId: Read file error =" + e);
            return false;
        }
        // Writing happens only after the read block finished without returning, so stickerTemplate
        // is assigned here and the reader is already closed.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(targetJsonFilePath),
                StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            gson.toJson(stickerTemplate, writer);
            return true;
        } catch (IOException e) {
            Log.e("ElementFileUtil", "updateElementId: write file error =" + e);
            return false;
        }
    }
}
