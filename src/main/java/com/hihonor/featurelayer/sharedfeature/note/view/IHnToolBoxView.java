package com.hihonor.featurelayer.sharedfeature.note.view;

import android.view.View;

/**
 * 组件对外提供的接口
 */
public interface IHnToolBoxView {

    /**
     * 添加按钮
     */
    void addToolButton(View btn);

    /**
     * getView
     *
     * @return View
     */
    View getView();
}
