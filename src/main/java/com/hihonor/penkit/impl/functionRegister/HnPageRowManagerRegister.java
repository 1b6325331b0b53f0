/*
 * Registers six IPageRowManager names for word and row lookups, word bounding boxes, and a
 * listener add and remove pair. FunctionRegister runs it second to last, before
 * HnPageRowManagerHelperRegister.
 */
package com.hihonor.penkit.impl.functionRegister;

public class HnPageRowManagerRegister implements IFunctionRegister {
    private static final String MOD_NAME = "IPageRowManager";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "getHnWordsInArea");
        manager.registerFunction(MOD_NAME, "getIntersectRows");
        manager.registerFunction(MOD_NAME, "getAllRows");
        manager.registerFunction(MOD_NAME, "getHnWordsBoundingBox");
        manager.registerFunction(MOD_NAME, "addPageRowChangedListener");
        manager.registerFunction(MOD_NAME, "removePageRowChangedListener");
    }
}
