/*
 * Registers the function name clearPageRowData under the module HnPageRowManagerHelper in the
 * given manager.
 */
package com.hihonor.penkit.impl.functionRegister;

public class HnPageRowManagerHelperRegister implements IFunctionRegister{

    private static final String MOD_NAME = "HnPageRowManagerHelper";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "clearPageRowData");
    }
}
