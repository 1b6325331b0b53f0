/*
 * Receives page parameter changes and forwards each one, unchanged, to an operator that
 * ClassManager builds in the constructor. The proxy keeps no state besides that operator, so
 * global and per-page changes reach it in the order callers make them.
 */
package com.hihonor.penkit.impl.note;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

import peldetix.ClassManager;
import ralletra.PageDataManager;
import ralletra.PageParamsListener;

public class PageChangeOperatorProxy implements PageParamsListener {
    private final PageParamsListener pageChangeOperator;

    public PageChangeOperatorProxy(PageDataManager dataManager,
                                   PageViewAdapterWrapper pageViewAdapter, NotePageView pageView,
                                   PictureCallbackListener pictureCallbackListener, INoteEditor editor) {
        // The operator is created once per proxy from the data manager, adapter, page view,
        // picture callback and editor, and serves every later call.
        pageChangeOperator = ClassManager.getInstance().createPageChangeOperator(dataManager, pageViewAdapter, pageView,
                pictureCallbackListener, editor);
    }

    @Override
    public void changeGlobalParams(PageParams params) {
        pageChangeOperator.changeGlobalParams(params);
    }

    @Override
    public void changePageParams(PageParams params) {
        pageChangeOperator.changePageParams(params);
    }
}
