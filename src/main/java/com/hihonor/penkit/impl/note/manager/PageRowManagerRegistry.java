/*
 * Keeps one process-wide map from page ID to PageRowManagerWrapper, reached through a lazily
 * created holder singleton. Registering keeps the first wrapper for an ID and only logs a warning
 * on a duplicate. Removing releases the wrapper before dropping its entry.
 */
package com.hihonor.penkit.impl.note.manager;

import com.hihonor.penkit.impl.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 白板页面适配器注册表，用于管理页面ID与PageRowManagerWrapper的映射关系
 */
public class PageRowManagerRegistry {
    private final Map<String, PageRowManagerWrapper> pageRowManagers = new HashMap<>();

    private static final class SingletonHolder {
        private static final PageRowManagerRegistry instance = new PageRowManagerRegistry();
    }

    public static PageRowManagerRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private PageRowManagerRegistry() {
    }

    public void removePageRowManager(String pageId) {
        if (pageRowManagers.containsKey(pageId)) {
            // The wrapper is released while still mapped, then unmapped. An ID that maps to null
            // makes requireNonNull throw before remove runs.
            Objects.requireNonNull(pageRowManagers.get(pageId)).release();
            pageRowManagers.remove(pageId);
        }
    }
    /**
     * 注册页面行管理器，已存在时不覆盖
     * @param pageId 页面ID
     * @param manager 页面行管理器
     */
    public void registerPageRowManager(String pageId, PageRowManagerWrapper manager) {
        if (pageRowManagers.containsKey(pageId)) {
            Logger.w("HnPageRowManagerWrapper", "registerPageRowManager: pageRowManager already exists");
            return;
        }
        pageRowManagers.put(pageId, manager);
    }
}
