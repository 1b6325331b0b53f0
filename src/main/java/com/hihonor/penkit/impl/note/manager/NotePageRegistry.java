package com.hihonor.penkit.impl.note.manager;

import com.hihonor.penkit.impl.note.UndoRedoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 白板页面适配器注册表，用于管理页面ID与UndoRedoManager的映射关系
 */
public class NotePageRegistry {
    private final Map<String, UndoRedoManager> pageAdapters = new HashMap<>();

    private static final class SingletonHolder {
        private static final NotePageRegistry instance = new NotePageRegistry();
    }

    public static NotePageRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private NotePageRegistry() {
    }

    public void removePageAdapter(String pageId) {
        if (pageAdapters.containsKey(pageId)) {
            pageAdapters.get(pageId).setHnPageViewAdapter(null);
            pageAdapters.remove(pageId);
        }
    }
    /**
     * 获取或创建页面适配器
     * @param pageId 页面ID
     * @return 页面适配器
     */
    public UndoRedoManager getOrCreatePageAdapter(String pageId) {
        if (pageAdapters.containsKey(pageId)) {
            return pageAdapters.get(pageId);
        }
        UndoRedoManager adapter = new UndoRedoManager();
        pageAdapters.put(pageId, adapter);
        return adapter;
    }
}
