/*
 * Registers three function names under the module IElementEditor: an edit-mode listener setter, an
 * edit-mode query and a text editor accessor.
 */
package com.hihonor.penkit.impl.functionRegister;

public class ElementEditorRegister implements IFunctionRegister {

    private static final String MOD_NAME = "IElementEditor";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "setElementEditModeListener");
        manager.registerFunction(MOD_NAME, "getElementEditMode");
        manager.registerFunction(MOD_NAME, "getTextEditor");
    }
}
