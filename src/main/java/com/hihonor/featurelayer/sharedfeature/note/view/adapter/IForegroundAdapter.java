package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.view.HnForegroundView;

public interface IForegroundAdapter extends OnScrollListener, OnScaleListener {

    /**
     * 创建一个前景层ViewHolder
     *
     * @param parent 父容器
     * @return viewHolder
     */
    ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * 为ViewHolder绑定数据
     *
     * @param holder 前景层ViewHolder
     * @param pageId 页ID
     */
    void onBindViewHolder(ViewHolder holder, String pageId);

    /**
     * 回收ViewHolder
     *
     * @param pageId       页ID
     * @param viewHolder 被回收的viewHolder
     */
    void onRecycler(String pageId, ViewHolder viewHolder);

    /**
     * 更新当前显示位置
     *
     * @param holder 前景层ViewHolder
     * @param pageId 页ID
     */
    void updateCurrentPosition(ViewHolder holder, String pageId);

    /**
     * 主动触发更新
     * <p>
     * Actively trigger updates
     *
     * @param pageId 页ID即为：noteId 或者其他能确定笔记或者笔记页的id
     */
    String update(String pageId);

    /**
     * ViewHolder，持有前景层View
     */
    abstract class ViewHolder {

        private HnForegroundView mHnForegroundView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }

            this.mHnForegroundView = onCreateForegroundView(itemView);
        }

        protected abstract HnForegroundView onCreateForegroundView(View itemView);

        public HnForegroundView getHnForegroundView() {
            return mHnForegroundView;
        }
    }

    void release();
}
