/*
 * Supplies one process-wide NoteComponentFactory that forwards every factory call to a
 * device-specific implementation loaded by class name. The first getInstance call runs the
 * constructor, which checks the device type from the context stored by setContext, tries the
 * matching implementation first and the other one as a fallback. After that the delegate is fixed
 * for the life of the process. setContext should therefore be called before the first getInstance,
 * because later changes to the context never re-select the delegate.
 */
package peldetix;

import android.content.Context;
import android.util.Log;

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
import com.hihonor.penkit.impl.utils.Utils;

import ralletra.Amplifier;
import ralletra.AiPageOperator;
import ralletra.ImageAiOperator;
import ralletra.LaserView;
import ralletra.NoteComponentFactory;
import ralletra.NoteEditorView;
import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageDataManager;
import ralletra.PageParamsListener;
import ralletra.PageRenderer;
import ralletra.PageRowHandler;
import ralletra.RulerController;
import ralletra.SelectionController;
import ralletra.TextBuffer;
import ralletra.ViewHost;
import beltanix.ElementData;
import beltanix.IdHolder;

/**
 * 端类创建类
 */
public class ClassManager implements NoteComponentFactory {
    /**
     * Volatile, so that the double-checked locking in getInstance never lets another thread see a
     * reference to a partly constructed object.
     */
    private static volatile ClassManager instance;

    /**
     * Read only by isPhone, which runs only while the singleton is being constructed.
     */
    private static Context appContext;

    /**
     * Stays null if neither implementation class can be loaded or instantiated. In that case every
     * forwarding method below throws NullPointerException.
     */
    private NoteComponentFactory delegate;

    private ClassManager() {
        Log.i("ClassManager", "isPhone:" + isPhone());
        // A device-type result of 0 counts as phone and tries PhoneClassManager before
        // PadClassManager. Any other result tries the pad class first. For example, with a result
        // of 0 and no phone class present, the pad class is still used.
        if (isPhone()) {
            delegate = loadAdapterByName("com.hihonor.penkit.impl.classmanager" + ".PhoneClassManager");
            if (delegate == null) {
                delegate = loadAdapterByName("com.hihonor.penkit.impl.classmanager" + ".PadClassManager");
            }
        } else {
            delegate = loadAdapterByName("com.hihonor.penkit.impl.classmanager" + ".PadClassManager");
            if (delegate == null) {
                delegate = loadAdapterByName("com.hihonor.penkit.impl.classmanager" + ".PhoneClassManager");
            }
        }
    }

    /**
     * Returns null in two cases: when loading or instantiating the class throws one of the caught
     * exceptions, and when the created object does not implement NoteComponentFactory.
     */
    private static NoteComponentFactory loadAdapterByName(String adapterClassName) {
        NoteComponentFactory clsManager = null;

        try {
            // Requires an accessible no-argument constructor. Otherwise IllegalAccessException or
            // InstantiationException is raised and caught below.
            Object object = Class.forName(adapterClassName).newInstance();
            if (object instanceof NoteComponentFactory) {
                clsManager = (NoteComponentFactory) object;
            }
            return clsManager;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Log.e("ClassManager", "getAdapterByClassName fail");
            return null;
        }
    }

    private boolean isPhone() {
        // Only the value 0 from the utility counts as phone. Every other value takes the non-phone
        // branch in the constructor.
        return Utils.isPhoneOrPadorFold(appContext) == 0;
    }

    /**
     * getInstance
     *
     * @return ClassManager
     */
    public static ClassManager getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each building an instance and choosing a delegate.
        if (instance == null) {
            synchronized (ClassManager.class) {
                if (instance == null) {
                    instance = new ClassManager();
                }
            }
        }

        return instance;
    }

    /**
     * Set context.
     *
     * @param context the context
     */
    public static void setContext(Context context) {
        // Has no effect on delegate selection once the singleton has been built.
        appContext = context;
    }

    @Override
    public ImageAiOperator createAiImageOperatorHelper() {
        // Like every method below, this passes its call and arguments straight to the delegate.
        // ClassManager keeps no copy of the result, so each call returns whatever the delegate
        // creates.
        return delegate.createAiImageOperatorHelper();
    }

    @Override
    public AiPageOperator createAiIoOperatorHelper() {
        return delegate.createAiIoOperatorHelper();
    }

    @Override
    public Amplifier createAmplifierHelper(Context context, NotePageView notePageView,
                                           ZoomLayout zoomLayout) {
        return delegate.createAmplifierHelper(context, notePageView, zoomLayout);
    }

    @Override
    public TextBuffer createEntData() {
        return delegate.createEntData();
    }

    @Override
    public PageDataManager createHnPageDataManager(Context context, IPageDataManager dataManager,
                                                   NoteParams noteParams) {
        return delegate.createHnPageDataManager(context, dataManager, noteParams);
    }

    @Override
    public PageRowHandler createHnPageRowManager(Context context) {
        return delegate.createHnPageRowManager(context);
    }

    @Override
    public NoteEditorView createHnPageViewAdapter(Context context, String filePath,
                                                  PageDataManager pageDataManager,
                                                  UndoRedoManager undoRedoManager,
                                                  PenEnginePoolHelper pool,
                                                  ZoomLayout mZoomLayout) {
        // All six arguments are forwarded in the same order. The zoom layout parameter is the one
        // listed last.
        return delegate.createHnPageViewAdapter(context, filePath, pageDataManager, undoRedoManager,
            pool, mZoomLayout);
    }

    @Override
    public ViewHost createHnParentView(Context context) {
        return delegate.createHnParentView(context);
    }

    @Override
    public LaserView createLaserView(Context context) {
        return delegate.createLaserView(context);
    }

    @Override
    public INotePageThumbnailHelper createNotePageThumbnailHelper() {
        return delegate.createNotePageThumbnailHelper();
    }

    @Override
    public PageParamsListener createPageChangeOperator(PageDataManager pageDataManager,
                                                       PageViewAdapterWrapper pageViewAdapter,
                                                       NotePageView notePageView,
                                                       PictureCallbackListener pictureCallbackListener,
                                                       INoteEditor noteEditor) {
        return delegate.createPageChangeOperator(pageDataManager, pageViewAdapter, notePageView,
            pictureCallbackListener, noteEditor);
    }

    @Override
    public PageData createPageData(String filePath, TextBuffer entData, ElementData imgPointList,
                                   IdHolder idHolder) {
        return delegate.createPageData(filePath, entData, imgPointList, idHolder);
    }

    @Override
    public PageDataLoadHelper createPageDataLoadHelper(String pageId) {
        return delegate.createPageDataLoadHelper(pageId);
    }

    @Override
    public PageRenderer createPageEditor(Context context, PageDataManager pageDataManager) {
        return delegate.createPageEditor(context, pageDataManager);
    }

    @Override
    public IPageRowManagerHelper createPageRowHelperHelper() {
        return delegate.createPageRowHelperHelper();
    }

    @Override
    public IPdfGraffitiHelper createPdfGraffitiHelper() {
        return delegate.createPdfGraffitiHelper();
    }

    @Override
    public RulerController createRulerController() {
        return delegate.createRulerController();
    }

    /**
     * Despite its get prefix, this is forwarded exactly like the create methods. Whether it
     * returns a shared object depends entirely on the delegate.
     */
    @Override
    public SelectionController getHnFontEngineImplInstance() {
        return delegate.getHnFontEngineImplInstance();
    }
}
