package com.hihonor.penkit.impl.functionRegister;

public class HnNoteEngineRegister implements IFunctionRegister {
    private static final String MOD_NAME = "IHnNoteEngine";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        // Registers forty-two function names under IHnNoteEngine, one registerFunction call per
        // name, in a fixed order. The names cover collaborator setters, page and mode settings,
        // undo and redo, teardown, zoom, ruler and search controls, and accessors for the editor,
        // view and row manager.
        manager.registerFunction(MOD_NAME, "setBackgroundAdapter");
        manager.registerFunction(MOD_NAME, "setForegroundAdapter");
        manager.registerFunction(MOD_NAME, "setPenColorGetter");
        manager.registerFunction(MOD_NAME, "setAttachManager");
        manager.registerFunction(MOD_NAME, "setPictureCallbackListener");
        manager.registerFunction(MOD_NAME, "setForeGroundPictureListener");
        manager.registerFunction(MOD_NAME, "setMaxPage");
        manager.registerFunction(MOD_NAME, "setReadingDirection");
        manager.registerFunction(MOD_NAME, "setPageDataManager");
        manager.registerFunction(MOD_NAME, "setNoteMode");
        manager.registerFunction(MOD_NAME, "refreshVisibleSize");
        manager.registerFunction(MOD_NAME, "getNoteMode");
        manager.registerFunction(MOD_NAME, "initNotePageView");
        manager.registerFunction(MOD_NAME, "initToolBox");
        // The INoteEditor names that go with this accessor come from NoteEditorRegister, which
        // FunctionRegister runs before this class.
        manager.registerFunction(MOD_NAME, "getNoteEditor");
        manager.registerFunction(MOD_NAME, "canUndo");
        manager.registerFunction(MOD_NAME, "canRedo");
        manager.registerFunction(MOD_NAME, "undo");
        manager.registerFunction(MOD_NAME, "redo");
        manager.registerFunction(MOD_NAME, "jump");
        manager.registerFunction(MOD_NAME, "changePageParams");
        manager.registerFunction(MOD_NAME, "release");
        manager.registerFunction(MOD_NAME, "releaseEngine");
        manager.registerFunction(MOD_NAME, "setUndoRedoObserver");
        manager.registerFunction(MOD_NAME, "getCurrentOperatePageID");
        manager.registerFunction(MOD_NAME, "setCallBackManager");
        // setEraseMarkOnly and enableMarkStraight are also registered under HnStylusView; the
        // module name keeps each pair distinct.
        manager.registerFunction(MOD_NAME, "setEraseMarkOnly");
        manager.registerFunction(MOD_NAME, "switchTurnPageMode");
        manager.registerFunction(MOD_NAME, "changeGlobalParams");
        manager.registerFunction(MOD_NAME, "dynamicSetZoom");
        manager.registerFunction(MOD_NAME, "forceResetScale");
        manager.registerFunction(MOD_NAME, "setSearchManager");
        manager.registerFunction(MOD_NAME, "showSearchResult");
        manager.registerFunction(MOD_NAME, "getContentView");
        manager.registerFunction(MOD_NAME, "closeRuler");
        manager.registerFunction(MOD_NAME, "initRuler");
        manager.registerFunction(MOD_NAME, "setPressureSensitivity");
        manager.registerFunction(MOD_NAME, "enableMarkStraight");
        manager.registerFunction(MOD_NAME, "setReporterManager");
        manager.registerFunction(MOD_NAME, "openAmplifier");
        // The IPageRowManager names for this accessor come from HnPageRowManagerRegister, which
        // FunctionRegister runs near the end.
        manager.registerFunction(MOD_NAME, "getPageRowManager");
        manager.registerFunction(MOD_NAME, "setDeleteAndFillState");
    }
}
