/*
 * Registers fifty function names under INoteEditor, the largest module in this package, in one run
 * of registerFunction calls. The names cover sub-editor accessors, page add, copy, paste and
 * delete by UUID, image and math insertion and stubs, save and change tracking, thumbnails,
 * listeners and content size queries. FunctionRegister runs this third, after
 * ElementEditorRegister and HnStylusViewRegister.
 */
package com.hihonor.penkit.impl.functionRegister;

public class NoteEditorRegister implements IFunctionRegister {
    private static final String MOD_NAME = "INoteEditor";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        // These three accessors match the modules filled by ElementEditorRegister,
        // PageEditorRegister and ToolBoxEditorRegister.
        manager.registerFunction(MOD_NAME, "getElementEditor");
        manager.registerFunction(MOD_NAME, "getPageEditor");
        manager.registerFunction(MOD_NAME, "getToolBoxEditor");
        manager.registerFunction(MOD_NAME, "notifyDataSetChanged");
        manager.registerFunction(MOD_NAME, "addPage");
        manager.registerFunction(MOD_NAME, "addImage");
        manager.registerFunction(MOD_NAME, "addImageToPage");
        manager.registerFunction(MOD_NAME, "copyPage");
        // Both pastePage and pastePageOnAsync are registered, and PagePasteListenerRegister
        // registers onFinishPaste under its own module.
        manager.registerFunction(MOD_NAME, "pastePage");
        manager.registerFunction(MOD_NAME, "replaceEditImage");
        manager.registerFunction(MOD_NAME, "replaceEditMath");
        manager.registerFunction(MOD_NAME, "addDragImage");
        manager.registerFunction(MOD_NAME, "addDragMath");
        manager.registerFunction(MOD_NAME, "addImageElement");
        manager.registerFunction(MOD_NAME, "deletePageByUuid");
        manager.registerFunction(MOD_NAME, "getCurrentPageUuid");
        manager.registerFunction(MOD_NAME, "setCurrentPageByUuid");
        // isEmpty and isChanged are also registered under IPageEditor, each paired with that
        // module name.
        manager.registerFunction(MOD_NAME, "isEmpty");
        manager.registerFunction(MOD_NAME, "isChanged");
        manager.registerFunction(MOD_NAME, "save");
        manager.registerFunction(MOD_NAME, "finishSave");
        manager.registerFunction(MOD_NAME, "setSaveStatusListener");
        // getThumbnail also appears under IPageEditor and NotePageThumbnailHelper, as separate
        // module and name pairs.
        manager.registerFunction(MOD_NAME, "getThumbnail");
        manager.registerFunction(MOD_NAME, "getThumbnailWithoutSearch");
        manager.registerFunction(MOD_NAME, "setOnCanvasTouchListener");
        manager.registerFunction(MOD_NAME, "setOnCanvasTouchMathListener");
        manager.registerFunction(MOD_NAME, "setOnImageEditListener");
        manager.registerFunction(MOD_NAME, "setOnMathEditListener");
        manager.registerFunction(MOD_NAME, "removeImgeStub");
        manager.registerFunction(MOD_NAME, "removeMathStub");
        manager.registerFunction(MOD_NAME, "showImageStub");
        manager.registerFunction(MOD_NAME, "showMathStub");
        manager.registerFunction(MOD_NAME, "removeListener");
        manager.registerFunction(MOD_NAME, "setDragListener");
        manager.registerFunction(MOD_NAME, "getEditViewContentWidth");
        manager.registerFunction(MOD_NAME, "getEditViewContentHeight");
        manager.registerFunction(MOD_NAME, "setSelectPage");
        manager.registerFunction(MOD_NAME, "isPageChanged");
        manager.registerFunction(MOD_NAME, "getChangedPages");
        // showColorPicker is also registered under HnStylusView.
        manager.registerFunction(MOD_NAME, "showColorPicker");
        manager.registerFunction(MOD_NAME, "onKeyDown");
        manager.registerFunction(MOD_NAME, "switchPage");
        manager.registerFunction(MOD_NAME, "setSlideToAddListener");
        manager.registerFunction(MOD_NAME, "getStartPageThumbnail");
        manager.registerFunction(MOD_NAME, "clearStartPageThumbnail");
        manager.registerFunction(MOD_NAME, "getStartPageContentRange");
        manager.registerFunction(MOD_NAME, "clearStartPageContentRange");
        manager.registerFunction(MOD_NAME, "isPageLoadFinished");
        manager.registerFunction(MOD_NAME, "pastePageOnAsync");
        manager.registerFunction(MOD_NAME, "getPageMinSize");
    }
}
