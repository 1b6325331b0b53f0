/*
 * Central entry point that runs each listed module register against one manager, once per class
 * load. A synchronized static flag makes repeat calls return at once. The flag is set before any
 * register runs, so if one throws partway, the remaining modules stay unregistered and later calls
 * still skip them.
 */
package com.hihonor.penkit.impl.functionRegister;

public class FunctionRegister {
    private static boolean isRegister = false;

    public static synchronized void registerAll(HnStylusInterfaceManager manager) {
        if (isRegister) {
            return;
        }
        isRegister = true;
        new ElementEditorRegister().register(manager);
        new HnStylusViewRegister().register(manager);
        new NoteEditorRegister().register(manager);
        new PageEditorRegister().register(manager);
        new TextEditorRegister().register(manager);
        new ToolBoxEditorRegister().register(manager);

        new HnNoteEngineRegister().register(manager);
        new PagePasteListenerRegister().register(manager);
        new HnNoteViewRegister().register(manager);
        new ThumbnailRegister().register(manager);

        new SaveParamsRegister().register(manager);
        new AiIoOperatorRegister().register(manager);

        new HnPageRowManagerRegister().register(manager);
        new HnPageRowManagerHelperRegister().register(manager);
    }
}
