/*
 * Registers ten ITextEditor names: style setters for color, bold, italic, underline,
 * strike-through, size and gravity, and a style listener add and remove pair.
 */
package com.hihonor.penkit.impl.functionRegister;

public class TextEditorRegister implements IFunctionRegister {

    private static final String MOD_NAME = "ITextEditor";

    @Override
    public void register(HnStylusInterfaceManager manager) {
        manager.registerFunction(MOD_NAME, "setColor");
        manager.registerFunction(MOD_NAME, "setBold");
        manager.registerFunction(MOD_NAME, "setItalic");
        manager.registerFunction(MOD_NAME, "setUnderLine");
        manager.registerFunction(MOD_NAME, "setStrikeThrough");
        manager.registerFunction(MOD_NAME, "setTextSize");
        manager.registerFunction(MOD_NAME, "setGravity");
        manager.registerFunction(MOD_NAME, "setTextStyleListener");
        manager.registerFunction(MOD_NAME, "removeTextStyleListener");
        // Only the read side is here; setLayerMode is registered under IToolBoxEditor instead.
        manager.registerFunction(MOD_NAME, "getLayerMode");
    }
}
