/*
 * Runs the image-operator registration against a manager at most once per class load, using a
 * synchronized static flag set before registering.
 */
package com.hihonor.penkit.impl.functionRegister;

public class AiImageOperatorFunctionRegister {
    private static boolean isRegister = false;

    public static synchronized void registerAll(HnStylusInterfaceManager manager) {
        if (isRegister) return;
        isRegister = true;
        new AiImageOperatorRegister().register(manager);
    }
}
