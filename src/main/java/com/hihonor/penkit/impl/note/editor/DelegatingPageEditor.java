/*
 * Implements PageRenderer by forwarding every call unchanged to one renderer, obtained at
 * construction from ClassManager.getInstance().createPageEditor with the given context and data
 * manager. No method here adds logic, state or checks. Return values, exceptions and null handling
 * are therefore whatever the underlying renderer gives. The delegate is final and never replaced,
 * so a wrapper stays bound to the context and data manager it was built with for its whole life.
 */
package com.hihonor.penkit.impl.note.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

import peldetix.ClassManager;

import ralletra.PageDataManager;
import ralletra.PageData;
import ralletra.PageRenderer;

/**
 * 页面编辑器代理类
 *
 */
public class DelegatingPageEditor implements PageRenderer {
    /**
     * Set exactly once in the constructor and used by every override, so if the factory returns
     * null each method here throws NullPointerException.
     */
    private final PageRenderer delegate;

    /**
     * 构造函数
     *
     * @param context         context
     * @param pageDataManager 数据管理
     */
    public DelegatingPageEditor(Context context, PageDataManager pageDataManager) {
        // The renderer is created eagerly, so constructing this wrapper already does the factory
        // work even if no method is ever called.
        ClassManager classManager = ClassManager.getInstance();
        // 创建实际的页面编辑器
        delegate = classManager.createPageEditor(context, pageDataManager);
    }

    @Override
    public void clearPage(String relativePath) {
        delegate.clearPage(relativePath);
    }

    @Override
    public Bitmap renderPage(PageData needSaveData, RectF rectF, Bitmap canvasBitmap) {
        // The caller's bitmap goes through untouched; whether the returned bitmap is canvasBitmap
        // itself or a new one is up to the delegate.
        return delegate.renderPage(needSaveData, rectF, canvasBitmap);
    }

    @Override
    public int getImageCount(String pageId) {
        return delegate.getImageCount(pageId);
    }

    @Override
    public Bitmap getThumbnail(String relativePath, RectF size, Bitmap bitmap) {
        // Takes a stored page by path, while renderThumbnail below takes already loaded PageData;
        // both forward the size and bitmap unchanged.
        return delegate.getThumbnail(relativePath, size, bitmap);
    }

    @Override
    public Bitmap renderThumbnail(PageData pageData, RectF size, Bitmap bitmap) {
        return delegate.renderThumbnail(pageData, size, bitmap);
    }

    @Override
    public void setSearchManager(ISearchManager iSearchManager) {
        delegate.setSearchManager(iSearchManager);
    }

    @Override
    public boolean isChanged(String dataPath) {
        return delegate.isChanged(dataPath);
    }

    @Override
    public boolean isEmpty(String dataPath) {
        return delegate.isEmpty(dataPath);
    }

    @Override
    public void setPageAdapter(PageViewAdapterWrapper pageData) {
        delegate.setPageAdapter(pageData);
    }

    @Override
    public void setPageMark(String pageId, int pageNumberMark) {
        delegate.setPageMark(pageId, pageNumberMark);
    }
}
