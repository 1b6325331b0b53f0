/*
 * Stores one note's pages and the engine's attachment records as pages.json and attachments.json
 * in a folder, serving the engine as both page manager and attach manager. Both are loaded in the
 * constructor, and each change rewrites both files through write(). Page order works as a chain:
 * each page names the page it follows in lastId, and put places pages by that link. When a page is
 * loaded, its stroke and element paths are resolved through the attachment records.
 */
package com.hihonor.penkit.example;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.featurelayer.sharedfeature.note.core.IAttachManager;
import com.hihonor.featurelayer.sharedfeature.note.core.expand.PageDataManagerEx;
import com.hihonor.featurelayer.sharedfeature.note.params.AttachParams;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The notes app's part of the example host: the pages of one note folder, kept in its pages.json,
 * and the files the engine records for them, kept in its attachments.json. An empty folder gets a note with one page.
 */
public class NoteFolder extends PageDataManagerEx implements IAttachManager {
    public static final int PAGE_WIDTH = 1000;
    public static final int PAGE_HEIGHT = 1414;

    private final File folder;
    private final File pagesFile;
    private final File attachmentsFile;
    private final List<PageParams> pages = new ArrayList<>();
    private final Map<String, AttachParams> attachments = new LinkedHashMap<>();

    public NoteFolder(File folder) {
        this.folder = folder;
        this.pagesFile = new File(folder, "pages.json");
        this.attachmentsFile = new File(folder, "attachments.json");
        folder.mkdirs();
        // Attachments load first. An existing pages.json is taken as it is, while a missing one
        // gets a single new page, and then both files are written.
        if (attachmentsFile.exists()) {
            try {
                String json = new String(Files.readAllBytes(attachmentsFile.toPath()), StandardCharsets.UTF_8);
                attachments.putAll(new Gson().<Map<String, AttachParams>>fromJson(json,
                        new TypeToken<Map<String, AttachParams>>() {
                        }.getType()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + attachmentsFile, e);
            }
        }
        if (pagesFile.exists()) {
            try {
                String json = new String(Files.readAllBytes(pagesFile.toPath()), StandardCharsets.UTF_8);
                pages.addAll(new Gson().<List<PageParams>>fromJson(json, new TypeToken<List<PageParams>>() {
                }.getType()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + pagesFile, e);
            }
        } else {
            // The list is still empty here, so getNewPage gives this first page the lastId
            // "start".
            pages.add(getNewPage());
            write();
        }
    }

    /**
     * Built fresh on each call: the folder name serves as note id, engine id and name. The default
     * page is a new page with a new random id, not one of the stored pages.
     */
    public NoteParams getNoteParams() {
        NoteParams params = new NoteParams();
        params.setNoteUuid(folder.getName());
        params.setEngineUuid(folder.getName());
        params.setName(folder.getName());
        params.setWorkSpasePath(folder.getAbsolutePath());
        params.setDefaultPage(getNewPage());
        return params;
    }

    public Map<String, AttachParams> getAttachments() {
        // Returns the live map; changes made through it reach the file only at the next write().
        return attachments;
    }

    @Override
    public boolean deleteElementDataByPageId(String pageId) {
        PageParams page = find(pageId);
        if (page == null) {
            return false;
        }
        // Only the page's link to its element file is cleared; the attachment record is kept.
        page.setElementFileId(null);
        page.setElementFilePath(null);
        write();
        return true;
    }

    @Override
    public boolean deletePageByUuid(String uuid) {
        // For an unknown id find gives null, nothing is removed and the result is false; the files
        // are rewritten either way.
        boolean removed = pages.remove(find(uuid));
        write();
        return removed;
    }

    @Override
    public Point getMaxPage() {
        return new Point(PAGE_WIDTH, PAGE_HEIGHT);
    }

    @Override
    public PageParams getNewPage() {
        PageParams page = new PageParams();
        page.setId(UUID.randomUUID().toString());
        page.setWidth(PAGE_WIDTH);
        page.setHeight(PAGE_HEIGHT);
        // the page's background as the engine reads it, name:type
        page.setBackgroundContent("blank:0");
        // a new page goes after the note's last page
        page.setLastId(pages.isEmpty() ? "start" : pages.get(pages.size() - 1).getId());
        return page;
    }

    @Override
    public List<String> getPageIdList() {
        List<String> ids = new ArrayList<>();
        for (PageParams page : pages) {
            ids.add(page.getId());
        }
        return ids;
    }

    @Override
    public PageParams loadPageParamsByUuid(String uuid) {
        // The stored page is left as it is; the resolved paths go on a new PageParams built from
        // it.
        PageParams page = find(uuid);
        if (page == null) {
            return null;
        }
        // the page's stroke and element files, at the paths the engine recorded for them
        PageParams params = new PageParams(page);
        params.setEntFilePath(pathOf(page.getEntFileId(), page.getEntFilePath()));
        params.setElementFilePath(pathOf(page.getElementFileId(), page.getElementFilePath()));
        return params;
    }

    /**
     * A recorded attachment's path overrides the path stored on the page. With no id or no record,
     * the stored path is returned, which may itself be null.
     */
    private String pathOf(String attachId, String known) {
        AttachParams attach = attachId == null ? null : attachments.get(attachId);
        return attach == null ? known : attach.getPath();
    }

    @Override
    public void onFinishInit() {
    }

    @Override
    public void onStartInit() {
    }

    @Override
    public boolean savePageParams(PageParams pageParams) {
        put(pageParams);
        write();
        return true;
    }

    @Override
    public boolean savePageParams(List<PageParams> paramsList) {
        // again until no page moves: a page can come before the page that it follows
        List<String> order;
        // Example: on an empty list, [B after A, A after "start"] first gives [B], then [A, B].
        // That order changed, so a second pass runs, yields [A, B] again and stops.
        do {
            order = getPageIdList();
            for (PageParams params : paramsList) {
                put(params);
            }
        } while (!order.equals(getPageIdList()));
        write();
        return true;
    }

    @Override
    public boolean recordAttachPath(AttachParams attach) {
        attachments.put(attach.getAttachId(), attach);
        write();
        return true;
    }

    @Override
    public boolean recordBatchAttachPatch(String pageId, List<AttachParams> list) {
        for (AttachParams attach : list) {
            // Each record goes through recordAttachPath, so both files are rewritten once per
            // attachment.
            recordAttachPath(attach);
        }
        return true;
    }

    @Override
    public boolean deleteAttachByUuid(String uuid) {
        boolean removed = attachments.remove(uuid) != null;
        write();
        return removed;
    }

    // a page, known or new, goes after its last page id ("start": first), or to the end
    private void put(PageParams params) {
        // Removing first makes a known page move rather than appear twice. A lastId naming the
        // page itself then finds nothing, which sends the page to the end.
        pages.remove(find(params.getId()));
        PageParams last = find(params.getLastId());
        // Example: with [A, B, C], a page D after B goes to index 2, giving [A, B, D, C].
        int at = "start".equals(params.getLastId()) ? 0 : last == null ? pages.size() : pages.indexOf(last) + 1;
        pages.add(at, new PageParams(params));
    }

    private PageParams find(String id) {
        for (PageParams page : pages) {
            // Returns the first page whose id equals the given one, or null when no page matches.
            if (page.getId().equals(id)) {
                return page;
            }
        }
        return null;
    }

    private void write() {
        try {
            // pages.json is written before attachments.json.
            Files.write(pagesFile.toPath(), new Gson().toJson(pages).getBytes(StandardCharsets.UTF_8));
            Files.write(attachmentsFile.toPath(), new Gson().toJson(attachments).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + pagesFile, e);
        }
    }
}
