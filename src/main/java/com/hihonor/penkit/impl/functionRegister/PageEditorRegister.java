/*
 * Registers six IPageEditor names for emptiness and change checks, clearing, thumbnail, image
 * count and page marks; three of them also occur under other modules.
 */
package com.hihonor.penkit.impl.functionRegister;

public class PageEditorRegister implements IFunctionRegister {

    private static final String MOD_NAME = "IPageEditor";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "isEmpty");
        manager.registerFunction(MOD_NAME, "isChanged");
        manager.registerFunction(MOD_NAME, "clearPage");
        manager.registerFunction(MOD_NAME, "getThumbnail");
        manager.registerFunction(MOD_NAME, "getImageCount");
        manager.registerFunction(MOD_NAME, "setPageMark");
    }
}
