/*
 * Adapter contract that creates, binds and recycles ViewHolders for note pages keyed by page id.
 * It also receives scroll and scale callbacks through the interfaces it extends. Each ViewHolder
 * builds its HnBackgroundView once, in its constructor.
 */
package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.view.HnBackgroundView;

public interface IBackgroundAdapter extends OnScrollListener, OnScaleListener {

    /**
     * 创建一个ViewHolder
     * <p>
     * Create a ViewHolder
     *
     * @param parent 父容器
     * @return viewHolder
     */
    ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * access page data
     */
    void onBindViewHolder(ViewHolder holder, String pageId);

    /**
     * 回收ViewHolder
     */
    void onRecycler(String pageId, ViewHolder holder);

    /**
     * 主动触发更新
     * <p>
     * Actively trigger updates
     *
     * @param pageId 页ID即为：noteId 或者其他能确定笔记或者笔记页的id
     */
    String update(String pageId);

    /**
     * ViewHolder
     */
    abstract class ViewHolder {

        /**
         * Set only by the constructor, from onCreateBackgroundView, and never changed afterwards.
         */
        private HnBackgroundView mHnBackgroundView;

        public ViewHolder(View itemView) {
            // Rejects null first, so onCreateBackgroundView always receives a non-null view.
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }

            // The abstract factory is called from the constructor, so a subclass override runs
            // before that subclass's own fields are initialised and must not rely on them.
            this.mHnBackgroundView = onCreateBackgroundView(itemView);
        }

        protected abstract HnBackgroundView onCreateBackgroundView(View itemView);

        public HnBackgroundView getHnBackgroundView() {
            return mHnBackgroundView;
        }
    }

    void release();
}
