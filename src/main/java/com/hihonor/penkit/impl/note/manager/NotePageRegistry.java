/*
 * Keeps one process-wide map from note id to an UndoRedoManager, creating a manager the first time
 * an id is requested and dropping it on removal, so all callers using the same id share one
 * instance.
 */
package com.hihonor.penkit.impl.note.manager;

import com.hihonor.penkit.impl.note.UndoRedoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 白板页面适配器注册表，用于管理页面ID与UndoRedoManager的映射关系
 */
public class NotePageRegistry {
    private final Map<String, UndoRedoManager> undoRedoManagers = new HashMap<>();

    private static final class SingletonHolder {
        private static final NotePageRegistry instance = new NotePageRegistry();
    }

    public static NotePageRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private NotePageRegistry() {
    }

    /**
     * Unknown ids are ignored; for a known id, setHnPageViewAdapter(null) is called on its manager
     * before the entry is removed.
     */
    public void removeUndoRedoManager(String noteId) {
        if (undoRedoManagers.containsKey(noteId)) {
            undoRedoManagers.get(noteId).setHnPageViewAdapter(null);
            undoRedoManagers.remove(noteId);
        }
    }
    /**
     * 获取或创建撤销重做管理器
     * @param noteId 笔记ID
     * @return 撤销重做管理器
     */
    public UndoRedoManager getOrCreateUndoRedoManager(String noteId) {
        // Two calls with "a" return the same object; a later call with "b" adds a second entry,
        // one per distinct id until removed.
        if (undoRedoManagers.containsKey(noteId)) {
            return undoRedoManagers.get(noteId);
        }
        UndoRedoManager adapter = new UndoRedoManager();
        undoRedoManagers.put(noteId, adapter);
        return adapter;
    }
}
