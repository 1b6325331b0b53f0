/*
 * Registers seven IToolBoxEditor names for paint and erase settings, layer mode, a listener add
 * and remove pair, and onDestroy. FunctionRegister runs it sixth, just before
 * HnNoteEngineRegister.
 */
package com.hihonor.penkit.impl.functionRegister;

public class ToolBoxEditorRegister implements IFunctionRegister {

    private static final String MOD_NAME = "IToolBoxEditor";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "setPaint");
        manager.registerFunction(MOD_NAME, "setEraseAction");
        manager.registerFunction(MOD_NAME, "setEraseStroke");
        manager.registerFunction(MOD_NAME, "setLayerMode");
        manager.registerFunction(MOD_NAME, "setToolBoxListener");
        manager.registerFunction(MOD_NAME, "removeToolBoxListener");
        manager.registerFunction(MOD_NAME, "onDestroy");
    }
}
