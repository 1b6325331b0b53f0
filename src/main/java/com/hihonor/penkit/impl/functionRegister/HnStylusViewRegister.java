/*
 * Registers ten function names under the module HnStylusView, one of the few module strings here
 * without a leading I. The names cover background, empty and changed-state checks, shape
 * recognition, graffiti reset and the color picker.
 */
package com.hihonor.penkit.impl.functionRegister;

public class HnStylusViewRegister implements IFunctionRegister {

    private static final String MOD_NAME = "HnStylusView";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "setBackground");
        manager.registerFunction(MOD_NAME, "isNoteEmpty");
        manager.registerFunction(MOD_NAME, "isNoteChanged");
        manager.registerFunction(MOD_NAME, "resetChangedState");
        manager.registerFunction(MOD_NAME, "enableRecognizeShape");
        manager.registerFunction(MOD_NAME, "configRecognizeShape");
        manager.registerFunction(MOD_NAME, "resetGraffitiData");
        manager.registerFunction(MOD_NAME, "showColorPicker");
        // These two names also appear under IHnNoteEngine, and showColorPicker also appears under
        // INoteEditor.
        manager.registerFunction(MOD_NAME, "setEraseMarkOnly");
        manager.registerFunction(MOD_NAME, "enableMarkStraight");
    }
}
