/*
 * Registers the single callback name onFinishPaste under the module IPagePasteListener with the
 * given manager.
 */
package com.hihonor.penkit.impl.functionRegister;

public class PagePasteListenerRegister implements IFunctionRegister {
    private static final String MOD_NAME = "IPagePasteListener";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "onFinishPaste");
    }
}
