/*
 * Registers three names under NotePageThumbnailHelper, a module string unlike the class name;
 * getThumbnail is also registered under INoteEditor and IPageEditor.
 */
package com.hihonor.penkit.impl.functionRegister;

public class ThumbnailRegister implements IFunctionRegister{
    private static final String MOD_NAME = "NotePageThumbnailHelper";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "getThumbnail");
        manager.registerFunction(MOD_NAME, "renderBitmapsForLayer");
        manager.registerFunction(MOD_NAME, "getContentRange");
    }
}
