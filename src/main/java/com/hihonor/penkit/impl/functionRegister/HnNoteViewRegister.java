/*
 * Registers six IHnNoteView function names: a view accessor plus scale, page-position, scale-lock,
 * bottom-range and scroll-bar settings. FunctionRegister runs it right after the engine and
 * paste-listener modules.
 */
package com.hihonor.penkit.impl.functionRegister;

public class HnNoteViewRegister implements IFunctionRegister {
    private static final String MOD_NAME = "IHnNoteView";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "getView");
        manager.registerFunction(MOD_NAME, "setScaleListener");
        manager.registerFunction(MOD_NAME, "setPagePositionListener");
        manager.registerFunction(MOD_NAME, "setScaleLockedState");
        manager.registerFunction(MOD_NAME, "setBottomHideRange");
        manager.registerFunction(MOD_NAME, "setScrollBarVisible");
    }
}
