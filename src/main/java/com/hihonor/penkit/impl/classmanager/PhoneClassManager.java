/*
 * Builds the phone-side implementations of the NoteComponentFactory components. Each factory
 * method constructs a new object on every call and passes its arguments straight to that object's
 * constructor. The factory keeps no fields, so it shares no state and needs no call order. The one
 * exception is getHnFontEngineImplInstance, which returns null. Callers wire the pieces together
 * themselves, for example by handing the page data manager from createHnPageDataManager to the
 * adapter, page editor and page-change operator factories.
 */
package com.hihonor.penkit.impl.classmanager;

import android.content.Context;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.utils.INotePageThumbnailHelper;
import com.hihonor.featurelayer.sharedfeature.note.utils.IPageRowManagerHelper;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPdfGraffitiHelper;
import com.hihonor.penkit.impl.adapter.PdfGraffitiHelperImplPhone;
import com.hihonor.penkit.impl.aiadapter.AiIoOperatorStub;
import com.hihonor.penkit.impl.aiadapter.NoopImageOperator;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.NotePageView;
import com.hihonor.penkit.impl.note.PhonePageChangeOperator;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.adapter.NotePageAdapter;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.editor.PageEditor;
import com.hihonor.penkit.impl.note.manager.HnPageDataManager;
import com.hihonor.penkit.impl.note.manager.NoOpPageRowManager;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.note.view.HnParentViewPhone;
import com.hihonor.penkit.impl.note.view.LaserViewPhone;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import quanevel.NoOpAmplifier;

import beltanix.EntryData;
import beltanix.ElementData;
import beltanix.IdHolder;
import beltanix.NotePageData;

import ralletra.AiPageOperator;
import ralletra.Amplifier;
import ralletra.EngineHost;
import ralletra.ImageAiOperator;
import ralletra.LaserView;
import ralletra.NoteCanvas;
import ralletra.NoteComponentFactory;
import ralletra.NoteEditorView;
import ralletra.PageDataLoadHelper;
import ralletra.PageDataManager;
import ralletra.PageData;
import ralletra.PageParamsListener;
import ralletra.PageRenderer;
import ralletra.PageRowHandler;
import ralletra.PenEngine;
import ralletra.RulerController;
import ralletra.SelectionController;
import ralletra.TextBuffer;
import ralletra.ViewHost;

import app.page.EmptyPageRowManagerHelper;
import app.page.NotePageThumbnailHelper;
import app.page.PageDataLoadHelperImpl;
import app.page.PageDataSaveHelper;
import app.page.PenEnginePoolHelper;

import app.ruler.NoOpRulerController;

public class PhoneClassManager implements NoteComponentFactory {
    /**
     * Each call returns a distinct writing view bound to the given context, so callers must keep
     * the reference they intend to reuse.
     */
    public NoteCanvas createHnNoteWritingView(Context context) {
        return new HnNoteWritingViewPhone(context);
    }

    @Override
    public ViewHost createHnParentView(Context context) {
        return new HnParentViewPhone(context);
    }

    @Override
    public LaserView createLaserView(Context context) {
        return new LaserViewPhone(context);
    }

    @Override
    public PageRowHandler createHnPageRowManager(Context context) {
        // The context argument is not passed on; the same kind of row manager is returned whatever
        // context is given.
        return new NoOpPageRowManager();
    }

    /**
     * Builds a throwaway NotePageAdapter only to reach its inner PageHolder class. It passes the
     * parent's context and the note path, with the data manager, undo manager, pool helper and
     * zoom layout all null. As a Java inner-class instance, the holder keeps an implicit reference
     * to that partly empty adapter.
     */
    public NotePageAdapter.PageHolder createViewHolder(ViewGroup parent, String notePath, int viewType) {
        return new NotePageAdapter(parent.getContext(), notePath, null, null, null,
                null).new PageHolder(parent, notePath, viewType);
    }

    @Override
    public NoteEditorView createHnPageViewAdapter(Context context, String notePath,
                                                  PageDataManager pageDataManager, UndoRedoManager undoRedoManager,
                                                  PenEnginePoolHelper penEnginePoolHelper, ZoomLayout zoomLayout) {
        // All six arguments go to the adapter constructor in the order received, and a new adapter
        // is created per call.
        return new NotePageAdapter(context, notePath,
                pageDataManager, undoRedoManager, penEnginePoolHelper, zoomLayout);
    }

    @Override
    public PageParamsListener createPageChangeOperator(PageDataManager pageDataManager,
                                                       PageViewAdapterWrapper pageViewAdapterWrapper, NotePageView notePageView,
                                                       PictureCallbackListener pictureCallback, INoteEditor noteEditor) {
        // The operator gets exactly the data manager, adapter wrapper, page view, picture callback
        // and editor supplied here. Passing the same page data manager used by the adapter keeps
        // page changes and display on one data source.
        return new PhonePageChangeOperator(pageDataManager,
                pageViewAdapterWrapper, notePageView,
                pictureCallback, noteEditor);
    }

    @Override
    public PageRenderer createPageEditor(Context context, PageDataManager pageDataManager) {
        return new PageEditor(context, pageDataManager);
    }

    @Override
    public PageDataManager createHnPageDataManager(Context context, IPageDataManager pageDataManager,
                                                   NoteParams notePathParams) {
        // Wraps the shared-feature page data manager together with the note parameters into the
        // phone-side manager.
        return new HnPageDataManager(context, pageDataManager, notePathParams);
    }

    public EngineHost createPageDataSaveHelper() {
        return new PageDataSaveHelper();
    }

    @Override
    public Amplifier createAmplifierHelper(Context context, NotePageView notePageView, ZoomLayout zoomLayout) {
        // The amplifier receives the same page view and zoom layout that the caller uses
        // elsewhere.
        return new NoOpAmplifier(context, notePageView, zoomLayout);
    }

    @Override
    public PageDataLoadHelper createPageDataLoadHelper(String notePath) {
        return new PageDataLoadHelperImpl(notePath);
    }

    @Override
    public IPageRowManagerHelper createPageRowHelperHelper() {
        return new EmptyPageRowManagerHelper();
    }

    @Override
    public AiPageOperator createAiIoOperatorHelper() {
        return new AiIoOperatorStub();
    }

    @Override
    public ImageAiOperator createAiImageOperatorHelper() {
        return new NoopImageOperator();
    }

    @Override
    public TextBuffer createEntData() {
        // The no-argument overload builds an empty entry. The three-argument overload below
        // forwards both names and the extra object unchanged.
        return new EntryData();
    }

    public TextBuffer createEntData(String hzbName, String firstFontBgName, Object ext) {
        return new EntryData(hzbName, firstFontBgName, ext);
    }

    @Override
    public IPdfGraffitiHelper createPdfGraffitiHelper() {
        return new PdfGraffitiHelperImplPhone();
    }

    public PenEngine createEmptyPenEngine(Context context) {
        // Despite the method name, this returns a GraffitiFileManager constructed with the given
        // context.
        return new GraffitiFileManager(context);
    }

    @Override
    public RulerController createRulerController() {
        return new NoOpRulerController();
    }


    /**
     * createPageData
     *
     * @param pageId      id
     * @param entData     TextBuffer
     * @param eInkData    ElementData
     * @param handwriting handwriting
     * @return PageData
     */
    @Override
    public PageData createPageData(String pageId, TextBuffer entData,
                                   ElementData eInkData, IdHolder handwriting) {
        // The id, entry data, element data and handwriting holder are forwarded in that order. The
        // no-argument overload below builds a page with no values supplied.
        return new NotePageData(pageId, entData, eInkData, handwriting);
    }

    public PageData createPageData() {
        return new NotePageData();
    }

    @Override
    public SelectionController getHnFontEngineImplInstance() {
        // Always returns null, so any caller must check for a missing selection controller before
        // using it.
        return null;
    }

    @Override
    public INotePageThumbnailHelper createNotePageThumbnailHelper() {
        return new NotePageThumbnailHelper();
    }
}
