/*
 * Registration hook for module IAiIoOperator, invoked by both FunctionRegister and
 * AiOperatorFunctionRegister, whose separate flags let it run twice.
 */
package com.hihonor.penkit.impl.functionRegister;

public class AiIoOperatorRegister implements IFunctionRegister{
    private static final String MOD_NAME = "IAiIoOperator";

    @Override
    public void register(HnStylusInterfaceManager manager) {
 
    }
}
