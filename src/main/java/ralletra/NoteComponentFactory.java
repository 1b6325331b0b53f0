/*
 * Factory interface that supplies the note's components, each method building or returning one
 * part. Several outputs feed other calls: the PageDataManager from createHnPageDataManager is a
 * parameter of createHnPageViewAdapter, createPageChangeOperator and createPageEditor. The
 * TextBuffer from createEntData is a parameter of createPageData. A caller therefore has to create
 * those pieces before the components that take them.
 */
package ralletra;

import android.content.Context;

import app.page.PenEnginePoolHelper;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.utils.INotePageThumbnailHelper;
import com.hihonor.featurelayer.sharedfeature.note.utils.IPageRowManagerHelper;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPdfGraffitiHelper;
import com.hihonor.penkit.impl.note.NotePageView;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import beltanix.ElementData;
import beltanix.IdHolder;

public interface NoteComponentFactory {
    ImageAiOperator createAiImageOperatorHelper();

    AiPageOperator createAiIoOperatorHelper();

    Amplifier createAmplifierHelper(Context context, NotePageView notePageView, ZoomLayout zoomLayout);

    /**
     * The TextBuffer returned here is the kind createPageData takes as its entData argument.
     */
    TextBuffer createEntData();

    PageDataManager createHnPageDataManager(Context context, IPageDataManager dataManager, NoteParams noteParams);

    PageRowHandler createHnPageRowManager(Context context);

    /**
     * Needs the page data manager, undo manager, engine pool and zoom layout to exist before the
     * adapter is built.
     */
    NoteEditorView createHnPageViewAdapter(Context context, String filePath, PageDataManager pageDataManager,
        UndoRedoManager undoRedoManager, PenEnginePoolHelper pool, ZoomLayout zoomLayout);

    ViewHost createHnParentView(Context context);

    LaserView createLaserView(Context context);

    INotePageThumbnailHelper createNotePageThumbnailHelper();

    PageParamsListener createPageChangeOperator(PageDataManager pageDataManager, PageViewAdapterWrapper pageViewAdapter,
        NotePageView notePageView, PictureCallbackListener pictureCallbackListener, INoteEditor noteEditor);

    /**
     * Combines a note id with the text, element and id data into one page. This is the PageData
     * type that PageDataLoadHelper fills in.
     */
    PageData createPageData(String noteId, TextBuffer entData, ElementData elementData, IdHolder idHolder);

    /**
     * The helper is created per workspace from the given path string.
     */
    PageDataLoadHelper createPageDataLoadHelper(String workspacePath);

    PageRenderer createPageEditor(Context context, PageDataManager pageDataManager);

    IPageRowManagerHelper createPageRowHelperHelper();

    IPdfGraffitiHelper createPdfGraffitiHelper();

    RulerController createRulerController();

    SelectionController getHnFontEngineImplInstance();
}
