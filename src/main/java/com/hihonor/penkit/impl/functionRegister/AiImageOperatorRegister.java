/*
 * Registration hook keyed by the module name IAiImageOperator; its register method makes no calls
 * on the manager.
 */
package com.hihonor.penkit.impl.functionRegister;

public class AiImageOperatorRegister implements IFunctionRegister{
    private static final String MOD_NAME = "IAiImageOperator";

    @Override
    public void register(HnStylusInterfaceManager manager) {

    }
}
