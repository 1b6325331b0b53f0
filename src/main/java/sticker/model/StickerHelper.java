/*
 * Pairs a StickerTemplate with an undo/redo manager and offers queries and batch edits over the
 * template's elements and their attachments. Queries treat a null template or element list as
 * empty. prepareAttachments gives each element a fresh uuid and each attachment a new prefix,
 * returning new-to-old pairs. replaceAttachmentPrefix then sets the path of attachments whose uuid
 * matches.
 */
package sticker.model;

import android.text.TextUtils;

import com.hihonor.penkit.impl.utils.FileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import note.element.command.ElementCommand;
import beltanix.CacheItem;
import note.undo.UndoRedoTaskManager;

public class StickerHelper {
    /**
     * Shared, not copied, by copy(), so a helper and its copies record into the same manager.
     */
    private UndoRedoTaskManager<ElementCommand> callback;
    private StickerTemplate template;

    public UndoRedoTaskManager<ElementCommand> getUndoRedoTask() {
        return callback;
    }

    public int countType(int type) {
        if(null ==template){
            return 0;
        }
        int count = 0;
        List<StickerElement> elements = template.getElements();
        if (elements == null || elements.isEmpty()) {
            return count;
        }

        for (StickerElement stickerElement : elements) {
            if (stickerElement.getType() == type) {
                count++;
            }
        }
        return count;
    }

    public boolean isEmpty() {
        return template == null || template.getElements() == null || template.getElements().isEmpty();
    }

    public StickerHelper() {
    }

// 收集附件的辅助方法
    public Map<String, String> collectAttachmentData() {
        // Keeps only attachments with non-empty uuid and path; if two share a uuid, the one
        // visited later overwrites the earlier path.
        Map<String, String> attachmentData = new HashMap<>();
        // 从元素中收集附件数据
        if (template == null || template.getElements() == null) return attachmentData;
        for (StickerElement element : template.getElements()) {
            if (element.getAttachData() == null) continue;
            {
                for (CacheItem attachment : element.getAttachData()) {
                    String uuid = attachment.getUuid();
                    String path = attachment.getPath();

                    if (!TextUtils.isEmpty(uuid) &&
                            !TextUtils.isEmpty(path)) {
                        attachmentData.put(attachment.getUuid(),
                                attachment.getPath());
                    }
                }
            }
        }
        return attachmentData;
    }

    public Map<String, String> prepareAttachments() {
        Map<String, String> attachPrefix = new HashMap<>();

        if (template != null && template.getElements() != null) {
            for (StickerElement element : template.getElements()) {
                // 确保元素有UUID
                element.setUuid(UUID.randomUUID()
                        .toString()); // 先更换元素的UUID
                if (element.getAttachData() != null) {
                    for (CacheItem attachment : element.getAttachData()) {
                        String cachedUUID = FileUtil.getUniqueAttachmentPrefix();
                        // Keyed by the new prefix with the old uuid as value: an attachment that
                        // had uuid A and receives prefix P yields P → A, letting the caller map
                        // each renamed attachment back.
                        attachPrefix.put(cachedUUID, attachment.getUuid());
                        attachment.setUuid(cachedUUID);
                    }
                }
            }
        }
        return attachPrefix;
    }

    /**
     * The template is deep-copied through StickerTemplate.copy, so edits to the copy's elements
     * leave this helper's template untouched.
     */
    public StickerHelper copy() {
        StickerHelper helper = new StickerHelper();
        if (this.template != null) {
            helper.template = this.template.copy();
        }
        helper.callback = this.callback;
        return helper;
    }

    /**
     * Elements sharing a uuid keep only the last description.
     */
    public Map<String, String> getDescriptionsByUuid() {
        Map<String, String> uuidByData1 = new HashMap<>();
        if(null== template) return  uuidByData1;
        List<StickerElement> elements = template.getElements();
        if(null==elements){
            return  uuidByData1;
        }
        for (StickerElement element : elements ) {
            uuidByData1.put(element.getUuid(),element.getDescription());
        }
        return uuidByData1;
    }

    /**
     * Changes the path, not the uuid, of matching attachments; each attachment's uuid must be
     * non-null because equals is called on it.
     */
    public void replaceAttachmentPrefix(String cacheUUID, String attachmentUUID) {
        if (template != null && template.getElements() != null) {
            for (StickerElement element : template.getElements()) {
                if (element.getAttachData() != null) {
                    for (CacheItem attachment : element.getAttachData()) {
                        if (attachment.getUuid().equals(cacheUUID)) {
                            attachment.setPath(attachmentUUID);

                        }
                    }
                }
            }
        }
    }

    public StickerTemplate getTemplate() {
        return template;
    }

    public StickerHelper(StickerTemplate template, UndoRedoTaskManager<ElementCommand> callback) {
        this.template = template;
        this.callback = callback;
    }
}
