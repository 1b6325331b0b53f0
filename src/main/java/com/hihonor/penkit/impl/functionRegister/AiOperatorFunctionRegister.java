/*
 * Runs AiIoOperatorRegister against a manager at most once, guarded by its own synchronized static
 * flag set before registering.
 */
package com.hihonor.penkit.impl.functionRegister;

public class AiOperatorFunctionRegister {
    private static boolean isRegister = false;

    public static synchronized void registerAll(HnStylusInterfaceManager manager) {
        if (isRegister) return;
        isRegister = true;
        new AiIoOperatorRegister().register(manager);
    }
}
