/*
 * Registers the setter and getter names for the saved page number under the module
 * SaveResultParams, which has no leading I.
 */
package com.hihonor.penkit.impl.functionRegister;

public class SaveParamsRegister implements IFunctionRegister {

    private static final String MOD_NAME = "SaveResultParams";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "setSavePageNum");
        manager.registerFunction(MOD_NAME, "getSavePageNum");
    }
}
