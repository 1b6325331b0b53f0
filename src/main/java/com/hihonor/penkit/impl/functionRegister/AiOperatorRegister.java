/*
 * Registration hook keyed by the module name IAiOperator; its register method makes no calls on
 * the manager.
 */
package com.hihonor.penkit.impl.functionRegister;

public class AiOperatorRegister implements IFunctionRegister {

    private static final String MOD_NAME = "IAiOperator";

    @Override
    public void register(HnStylusInterfaceManager manager) {

    }
}
