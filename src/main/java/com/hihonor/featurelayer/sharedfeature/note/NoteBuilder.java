/*
 * Collects the note engine's collaborators and settings through chained setters, then build()
 * creates a NoteEngineImpl from the context, page data manager and note params and pushes every
 * other setting into it. Creating a builder also registers functions with the
 * HnStylusInterfaceManager singleton. A page data manager and note params are required, while
 * reading direction and note mode have defaults. Setters may be called in any order before
 * build().
 */
package com.hihonor.featurelayer.sharedfeature.note;

import android.content.Context;
import android.graphics.Point;

import com.hihonor.featurelayer.sharedfeature.note.core.IAttachManager;
import com.hihonor.featurelayer.sharedfeature.note.core.ICallBackManager;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundPictureListener;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IBackgroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IForegroundAdapter;
import com.hihonor.penkit.impl.functionRegister.FunctionRegister;
import com.hihonor.penkit.impl.functionRegister.HnStylusInterfaceManager;
import com.hihonor.penkit.impl.note.NoteEngineImpl;

/**
 * Function
 * Builder of the note engine
 */
public final class NoteBuilder {

    /**
     * Passed unchanged to the engine constructor.
     */
    private final Context mContext;

    private IPageDataManager mPageDataManager;
    private ICallBackManager mCallBackManager;
    private IBackgroundAdapter mBackgroundAdapter;
    private IForegroundAdapter mForegroundAdapter;
    private IAttachManager mAttachManager;
    private ISearchManager mSearchManager;
    private String mQuery;

    /**
     * Used when setReadingDirection is never called; a null given to that setter is forwarded to
     * the engine as is.
     */
    private EnumReadingDirection mReadingDirection = EnumReadingDirection.TOP_TO_BOTTOM;

    /**
     * The default keeps a built engine read-only unless setNodeMode is called.
     */
    private EnumNoteMode mNodeMode = EnumNoteMode.READ_ONLY;

    private NoteParams mNoteParams;
    private PictureCallbackListener pictureCallbackListener;
    private IForeGroundPictureListener foreGroundPictureListener;
    /**
     * Only forwarded when non-null, so setMaxPage is not called on the engine while this is unset.
     */
    private Point mMaxPage;

    public NoteBuilder(Context context) {
        mContext = context;
        // Runs once per builder instance, before any setter can be called, so registration happens
        // even if build() is never reached.
        FunctionRegister.registerAll(HnStylusInterfaceManager.getInstance());
    }


    /**
     * Each call creates a new engine from the current field values, so repeated calls give
     * separate engines that share the same collaborator objects.
     */
    public IHnNoteEngine build() {

        // Checked before note params, so when both are missing the exception names
        // IPageDataManager, and no engine is constructed.
        if (mPageDataManager == null) {
            throw new RuntimeException("IPageDataManager == null");
        }

        if (mNoteParams == null) {
            throw new RuntimeException("NoteParams == null");
        }

        IHnNoteEngine engine = new NoteEngineImpl(
                mContext, mPageDataManager, mNoteParams);

        // Reading direction and note mode are always applied, so the defaults reach the engine
        // even when their setters were not used.
        engine.setReadingDirection(mReadingDirection);

        engine.setNoteMode(mNodeMode);

        // The callback manager and both picture listeners are forwarded even when null, unlike the
        // adapters and attach manager below.
        engine.setCallBackManager(mCallBackManager);
        engine.setPictureCallbackListener(pictureCallbackListener);
        engine.setForeGroundPictureListener(foreGroundPictureListener);

        // The adapters, attach manager and max page are applied only when set, which skips the
        // engine setter rather than passing null.
        if (mBackgroundAdapter != null) {
            engine.setBackgroundAdapter(mBackgroundAdapter);
        }

        if (mForegroundAdapter != null) {
            engine.setForeGroundAdapter(mForegroundAdapter);
        }

        if (mAttachManager != null) {
            engine.setAttachManager(mAttachManager);
        }

        if (mMaxPage != null) {
            engine.setMaxPage(mMaxPage);
        }

        // Query and search manager are forwarded unconditionally, null included.
        engine.setQuery(mQuery);
        engine.setSearchManager(mSearchManager);
        return engine;

    }

    public NoteBuilder setAttachManager(IAttachManager attachManager) {
        mAttachManager = attachManager;
        return this;
    }

    public NoteBuilder setBackgroundAdapter(IBackgroundAdapter backgroundAdapter) {
        mBackgroundAdapter = backgroundAdapter;
        return this;
    }

    /**
     * The parameter named builder is the callback manager itself, stored as given.
     */
    public NoteBuilder setCallBackManager(ICallBackManager builder) {
        mCallBackManager = builder;
        return this;
    }

    public NoteBuilder setForeGroundPictureListener(IForeGroundPictureListener foreGroundPictureListener) {
        this.foreGroundPictureListener = foreGroundPictureListener;
        return this;
    }


    public NoteBuilder setForegroundAdapter(IForegroundAdapter foregroundAdapter) {
        mForegroundAdapter = foregroundAdapter;
        return this;
    }

    /**
     * The point given as the total page size is stored as the max page and applied in build().
     */
    public NoteBuilder setMaxPage(Point totalPageSize) {
        mMaxPage = totalPageSize;
        return this;
    }

    /**
     * Sets the note mode field that build() passes to setNoteMode.
     */
    public NoteBuilder setNodeMode(EnumNoteMode nodeMode) {
        mNodeMode = nodeMode;
        return this;
    }

    public NoteBuilder setNoteParams(NoteParams noteParams) {
        mNoteParams = noteParams;
        return this;
    }

    public NoteBuilder setPageDataManager(IPageDataManager pageDataManager) {
        mPageDataManager = pageDataManager;
        return this;
    }

    public NoteBuilder setPictureCallbackListener(PictureCallbackListener pictureCallbackListener) {
        this.pictureCallbackListener = pictureCallbackListener;
        return this;
    }

    public NoteBuilder setQuery(String query) {
        mQuery = query;
        return this;
    }

    public NoteBuilder setReadingDirection(EnumReadingDirection readingDirection) {
        mReadingDirection = readingDirection;
        return this;
    }

    public NoteBuilder setSearchManager(ISearchManager searchManager) {
        mSearchManager = searchManager;
        return this;
    }
}
